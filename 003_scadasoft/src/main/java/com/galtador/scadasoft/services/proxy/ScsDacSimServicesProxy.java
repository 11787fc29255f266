/*
 * Bridges a Java client to a native DAC simulation server through JNA. The constructor connects,
 * keeps the handle and registers this object with the native side, which then calls
 * dacSimChangeCallback with EOV updates that are forwarded to the single listener set by
 * setListener. readExtVar and writeExtVar exchange values as parallel name, type-code and
 * string-value arrays, where codes 1 to 3 mark EIVs and 11 to 13 mark EOVs holding int, float and
 * byte data. When the simulation interface failed to load, the request methods return -1 without
 * calling native code.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.datatypes.DacEIV;
import com.galtador.scadasoft.datatypes.DacEOV;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.jna.api.IJNADacSimServerAPI;
import com.galtador.scadasoft.services.listeners.IDacSimListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScsDacSimServicesProxy extends ScsServicesProxy implements IJNADacSimServerAPI.DACSIMNotification {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScsDacSimServicesProxy.class);

    /**
     * Stays null after a failed load; readExtVar, writeExtVar, subscribeEOV and unSubscribeEOV
     * check it and then return -1.
     */
    private static IJNADacSimServerAPI s_dacsimapi = null;

    static {
        LOGGER.info("load JNA API: " + IJNADacSimServerAPI.class.getSimpleName());
        try {
            s_dacsimapi = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADacSimServerAPI.class);
        } catch (Throwable e) {
            LOGGER.error("cannot load IJNADacSimServerAPI : {}", e.getMessage());
        }
    }

    private int m_dacsimServerHandle;

    /**
     * Volatile because setListener takes no lock and dacSimChangeCallback is not synchronized, so
     * the callback must still see the latest listener.
     */
    private volatile IDacSimListener m_listener;

    public ScsDacSimServicesProxy(String envName, String srvName) {
        super(envName, srvName);

        LOGGER.info("connection to DacComsim : '{}@{}'...", getSrvName(), getEnvName());

        this.m_srvHandle = s_api.JNA_ConnectToDacSimServer(getEnvName(), getSrvName(), m_notificationCallback);
        m_dacsimServerHandle = m_srvHandle;
        // Registers this object as the native notification target so EOV updates reach
        // dacSimChangeCallback; it needs the handle just obtained, so it must follow the connect
        // call.
        s_dacsimapi.JNA_DacSimServer_AddListener(m_dacsimServerHandle, this);

        Native.setCallbackThreadInitializer(this, ScsConnectorProxy.instance().getJNANotifThreadConf());
    }

    public void setListener(IDacSimListener l) {
        m_listener = l;
    }

    /**
     * 
     * @return 0=ok, error code = nok
     */
    public synchronized int readExtVar(String varSpec, List<DacEIV> eivList, List<DacEOV> eovList) {
        int ret = -1;
        if (s_dacsimapi != null) {
            IntByReference nbEVs = new IntByReference();
            PointerByReference evNameList = new PointerByReference();
            PointerByReference evTypeList = new PointerByReference();
            PointerByReference evValueList = new PointerByReference();

            // The native code becomes the return value, but decoding depends only on the count
            // written to nbEVs, so entries are parsed whenever that count is positive.
            ret = s_dacsimapi.JNA_DacSimServer_ReadExtVar(m_dacsimServerHandle, varSpec, nbEVs, evNameList, evTypeList,
                    evValueList);

            if (nbEVs.getValue() > 0) {
                // The names, types and values are all read by nbEVs, so the string arrays need no
                // null terminator.
                String evNames[] = evNameList.getValue().getStringArray(0, nbEVs.getValue(), "UTF-8");
                int evTypes[] = evTypeList.getValue().getIntArray(0, nbEVs.getValue());
                String evValues[] = evValueList.getValue().getStringArray(0, nbEVs.getValue(), "UTF-8");

                // Entries are appended to the caller's lists, which must be non-null and are not
                // cleared first. For example, an entry with type 2 becomes a float DacEIV in
                // eivList, and one with type 12 becomes a float DacEOV in eovList. Any other code
                // is skipped.
                for (int i = 0; i < nbEVs.getValue(); i++) {
                    if (evTypes[i] == 1) {
                        ScsData d = new ScsIntData("", ScsData.toInt(evValues[i]));
                        DacEIV eiv = new DacEIV(evNames[i], d);
                        eivList.add(eiv);
                    }
                    else if (evTypes[i] == 2) {
                        ScsData d = new ScsFloatData("", ScsData.toFloat(evValues[i]));
                        DacEIV eiv = new DacEIV(evNames[i], d);
                        eivList.add(eiv);
                    }
                    else if (evTypes[i] == 3) {
                        ScsData d = new ScsByteData("", evValues[i]);
                        DacEIV eiv = new DacEIV(evNames[i], d);
                        eivList.add(eiv);
                    }
                    // EOV types are the EIV types + 10
                    else if (evTypes[i] == 11) {
                        ScsData d = new ScsIntData("", ScsData.toInt(evValues[i]));
                        DacEOV eov = new DacEOV(evNames[i], d);
                        eovList.add(eov);
                    }
                    else if (evTypes[i] == 12) {
                        ScsData d = new ScsFloatData("", ScsData.toFloat(evValues[i]));
                        DacEOV eov = new DacEOV(evNames[i], d);
                        eovList.add(eov);
                    }
                    else if (evTypes[i] == 13) {
                        ScsData d = new ScsByteData("", evValues[i]);
                        DacEOV eov = new DacEOV(evNames[i], d);
                        eovList.add(eov);
                    }
                }
                // The native type, name and value buffers are released only after every string has
                // been copied into Java, and only when the count was positive.
                s_api.JNA_FreeMem(evTypeList.getValue());
                s_api.JNA_FreeCharArray(evNameList.getValue(), nbEVs.getValue());
                s_api.JNA_FreeCharArray(evValueList.getValue(), nbEVs.getValue());
            }
        }
        return ret;
    }

    /**
     * Send a list of EIV
     * 
     * @param eivList
     *            List of DacEIV
     * @return 0 or error code
     */

    public synchronized int writeExtVar(List<DacEIV> eivList) {
        int ret = -1;

        if (s_dacsimapi != null) {
            // A null or empty list returns 0 without a native call, but only once the API is known
            // to be loaded; otherwise -1 is returned first.
            int nbEVs = 0;

            if (eivList != null) {
                nbEVs += eivList.size();
            }
            if (nbEVs == 0) {
                return 0;
            }

            String[] evNameList = new String[nbEVs];
            int[] evTypeList = new int[nbEVs];
            String[] evValueList = new String[nbEVs];
            // Validity and millisecond timestamp travel with each value in arrays parallel to the
            // names and types, filled in list order by the index i.
            short[] evValidityList = new short[nbEVs];
            long[] evTimestampList = new long[nbEVs];

            int i = 0;
            if (eivList != null) {
                // The codes 1, 2 and 3 are the EIV codes readExtVar decodes. Any other ScsData
                // type leaves its entry at Java's default of 0.
                for (DacEIV eiv : eivList) {
                    evNameList[i] = eiv.getName();
                    evValidityList[i] = eiv.getValidity();
                    evTimestampList[i] = eiv.getMilliSec();
                    evValueList[i] = eiv.getScsData().getStringValue();

                    // map the ScsData type to the DAC EV type
                    if (eiv.getScsData().getType() == ScsData.INT) {
                        evTypeList[i] = 1;
                    }
                    else if (eiv.getScsData().getType() == ScsData.FLOAT) {
                        evTypeList[i] = 2;
                    }
                    else if (eiv.getScsData().getType() == ScsData.BIT) {
                        evTypeList[i] = 3;
                    }
                    i++;
                }
            }

            ret = s_dacsimapi.JNA_DacSimServer_WriteExtVar(m_dacsimServerHandle, nbEVs, evNameList, evTypeList,
                    evValueList, evValidityList, evTimestampList);
        }
        return ret;
    }

    public synchronized int subscribeEOV(String varSpec) {
        int ret = -1;
        if (s_dacsimapi != null) {
            ret = s_dacsimapi.JNA_DacSimServer_SubscribeEOV(m_dacsimServerHandle, varSpec);
        }
        return ret;
    }

    public synchronized int unSubscribeEOV(String varSpec) {
        int ret = -1;
        if (s_dacsimapi != null) {
            ret = s_dacsimapi.JNA_DacSimServer_UnSubscribeEOV(m_dacsimServerHandle, varSpec);
        }
        return ret;
    }

    @Override
    public int dacSimChangeCallback(int nbEOVs, String[] eovNameList, Pointer eovTypeListPtr, String[] eovValueList) {

        // The listener is read once into a local so that a concurrent setListener cannot swap it
        // mid-call. With none set, 0 is returned and the native arrays are never read.
        IDacSimListener listener = m_listener;
        if (listener == null) {
            return 0;
        }

        List<DacEOV> eovList = new ArrayList<DacEOV>();
        // Only the EOV codes 11, 12 and 13 are decoded here. EIV or unknown codes are dropped, so
        // the listener may receive fewer than nbEOVs entries, or an empty list.
        int eovTypeList[] = eovTypeListPtr.getIntArray(0, nbEOVs);
        for (int i = 0; i < nbEOVs; i++) {
            if (eovTypeList[i] == 11) {
                ScsData d = new ScsIntData("", ScsData.toInt(eovValueList[i]));
                DacEOV eov = new DacEOV(eovNameList[i], d);
                eovList.add(eov);
            }
            else if (eovTypeList[i] == 12) {
                ScsData d = new ScsFloatData("", ScsData.toFloat(eovValueList[i]));
                DacEOV eov = new DacEOV(eovNameList[i], d);
                eovList.add(eov);
            }
            else if (eovTypeList[i] == 13) {
                ScsData d = new ScsByteData("", eovValueList[i]);
                DacEOV eov = new DacEOV(eovNameList[i], d);
                eovList.add(eov);
            }
        }

        if (listener != null) {
            // The listener's int result is handed back to the native caller as the callback's
            // return value.
            return listener.handleDacSimNotification(eovList);
        }
        return 0;
    }
}
