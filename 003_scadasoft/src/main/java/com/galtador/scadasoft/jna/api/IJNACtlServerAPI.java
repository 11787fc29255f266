/*
 * JNA mapping for sending one control command, with an int, float or string value, to the tags in
 * pszTagname. Results come back through a CTLNotification that receives the command name, an error
 * code, any error texts and the cmdCallbackId given at send time, which lets a caller tie a reply
 * to its request. The listener object must stay strongly referenced while the native side may
 * still call it.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface IJNACtlServerAPI extends Library
{

    public interface CTLNotification extends Callback {

      /**
       * errorTexts points to nbErrorTexts native strings; they can be read with
       * errorTexts.getStringArray(0, nbErrorTexts).
       */
      void ctlcmdCallback(String commandName,
                        int errorCode,
                        int nbErrorTexts,
                        Pointer errorTexts,
                        String cmdCallbackId);
    };
    
    /**
     * nbTags tells the native side how many names to read from pszTagname, so it must not exceed
     * the array length. The bypass and sendAnyway flags are C-style ints.
     */
    public int JNA_CtlServer_SendCommandInt( int ctlConId,
                                             String[] pszTagname,
                                             int nbTags,
                                             int nValue,
                                             int bypassInitCond,
                                             int bypassRetCond,
                                             int sendAnyway,
                                             String source,
                                             String cmdCallbackId,
                                             CTLNotification im );

    /**
     * Same as the int form except that the value is a float.
     */
    public int JNA_CtlServer_SendCommandFloat( int ctlConId,
                                                    String[] pszTagname,
                                                    int nbTags,
                                                    float fValue,
                                                    int bypassInitCond,
                                                    int bypassRetCond,
                                                    int sendAnyway,
                                                    String source,
                                                    String cmdCallbackId,
                                                    CTLNotification im );

    /**
     * iNbChars is passed with the string value as its character count; the other arguments follow
     * the int form.
     */
    public int JNA_CtlServer_SendCommandString( int ctlConId,
                                                     String[] pszTagname,
                                                     int nbTags,
                                                     String pszValue,
                                                     int iNbChars,
                                                     int bypassInitCond,
                                                     int bypassRetCond,
                                                     int sendAnyway,
                                                     String source,
                                                     String cmdCallbackId,
                                                     CTLNotification im );

}
