/*
 * JNA mapping for the simulation side of the data access server: reading and writing external
 * variables, subscribing to them, and registering a listener for changes. Changes reach Java
 * through DACSIMNotification, whose int return goes back to the native caller. AddListener returns
 * an int and RemoveListener takes an int callbackId.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface IJNADacSimServerAPI extends Library {

    public interface DACSIMNotification extends Callback 
    {

        /**
         * nbEOVs entries come in names, in eovValueList and at the native eovTypeList pointer,
         * which is read as raw memory.
         */
        public int dacSimChangeCallback(int nbEOVs, 
            String[] names,
            Pointer eovTypeList, 
            final String[] eovValueList);

    }

    /**
     * All four trailing arguments are out-parameters: varNumber gets the count and names, types
     * and values each receive a native pointer to that many entries.
     */
    public int JNA_DacSimServer_ReadExtVar(   int dacConId,
                                                   String externalVarName,
                                                   IntByReference varNumber,
                                                   PointerByReference names,
                                                   PointerByReference types,
                                                   PointerByReference values);

    /**
     * varNumber entries are read from each parallel array. timestamps carries 64-bit values.
     */
    public int JNA_DacSimServer_WriteExtVar(   int dacConId,
                                                    int varNumber,
                                                    String[] varNames,
                                                    int[] types,
                                                    String[] values,
                                                    short[] validities,
                                                    long[] timestamps);

    /**
     * Subscription is made per variable name; UnSubscribeEOV undoes it with the same name.
     */
    public int JNA_DacSimServer_SubscribeEOV(   int dacConId,
                                                     String name);

    public int JNA_DacSimServer_UnSubscribeEOV(   int dacConId,
                                                       String name);

    /**
     * pfnChangedHandler must stay strongly referenced while registered.
     */
    public int JNA_DacSimServer_AddListener(int dacConId, final DACSIMNotification pfnChangedHandler);

    public int JNA_DacSimServer_RemoveListener(   int dacConId,
                                                       int callbackId);

}
