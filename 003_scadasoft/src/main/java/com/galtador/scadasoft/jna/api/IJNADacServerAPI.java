/*
 * JNA mapping for the native data access server: subscribing to named values, fetching them once,
 * unsubscribing, sending values, pausing and resuming notifications, and listing subscribers.
 * Values arrive in DACNotification as native pointers and are read one at a time with the getEIV
 * helpers. Unsubscribe takes the subscription id that the callback also receives as subId.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface IJNADacServerAPI extends Library {
    
   public interface DACNotification extends Callback 
   {
       /**
        * dataArray, eivIdList, eivTypeList and eivStatusList each point to nb native entries that
        * are parallel to names; they are only read here, not converted.
        */
       void dacChangeCallback(int subId, 
                       int nb, 
                       Pointer dataArray,
                       Pointer eivIdList,
                       Pointer eivTypeList,
                       String[] names,
                       Pointer eivStatusList
                       );
   }
   
    /**
     * Each getEIV helper decodes one value at the given native address.
     */
    public int getEIVValueAsInt(Pointer pszyAddress);
    public float getEIVValueAsFloat(Pointer pszyAddress);
    /**
     * buffer_size is an out-parameter holding the length in bytes of the returned buffer.
     */
    public Pointer getEIVValueAsBuffer(Pointer pszyAddress, IntByReference buffer_size);
    public Pointer getEIVValueAsBase64Buffer(Pointer pszyAddress);
    public long getEIVAcqDate(Pointer pszyAddress);
    
    /**
     * nbTags is the number of names to read and must not exceed names.length; im must stay
     * referenced while the subscription lasts.
     */
    public int JNA_DacServer_Subscribe( int dacConId, 
                                             String[] names,
                                             int nbTags, 
                                             DACNotification im);

    public int JNA_DacServer_GetEIVS( int dacConId,
                                          String[] names,
                                           int nbNames,
                                           DACNotification im);


    public int JNA_DacServer_Unsubscribe( int dacId,
                                               int subId);

    /**
     * count entries are read from each of the three parallel arrays, so each must hold at least
     * count items.
     */
    public int JNA_DacServer_SendEov( int dacId,
                                           int count,
                                           String[] names,
                                           int[] types,
                                           String[] values);


    /**
     * Takes only the connection id; RevalidateNotifications is its counterpart.
     */
    public int JNA_DacServer_InvalidateNotifications( int dacConId);

    public int JNA_DacServer_RevalidateNotifications( int dacConId);

    /**
     * Both arguments are out-parameters: buffer receives a native pointer and count its number of
     * entries.
     */
    public int JNA_DacServer_GetSubscriber( int dacConId,
                                                 PointerByReference buffer,
                                                 IntByReference count);

  
}
