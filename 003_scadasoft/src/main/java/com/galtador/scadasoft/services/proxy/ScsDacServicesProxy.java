/*
 * Bridges a Java client to a native DAC server through JNA. The constructor connects and keeps a
 * handle, and the synchronized methods pass that handle to native subscribe, unsubscribe, send,
 * read and notification-control calls. Values go out as parallel name, type-code and string-value
 * arrays. They come back through dacChangeCallback, which turns native arrays into DacEIV objects.
 * Subscription ids map to listeners registered by subscribe. A callback with id -1 instead fills
 * the list that getEIV returns.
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
import com.galtador.scadasoft.jna.api.IJNADacServerAPI;
import com.galtador.scadasoft.services.listeners.IDacListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScsDacServicesProxy extends ScsServicesProxy implements IJNADacServerAPI.DACNotification {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScsDacServicesProxy.class);

    /**
     * Stays null when the static loader fails; the request methods check it and then report -1,
     * null or an empty list instead of calling native code.
     */
    private static IJNADacServerAPI s_dacapi = null;

    static {
        LOGGER.info("load JNA API: " + IJNADacServerAPI.class.getSimpleName());
        try {
            // Loads the connector's native library bound to the DAC interface. Any Throwable,
            // including link errors, is logged and leaves s_dacapi null.
            s_dacapi = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADacServerAPI.class);
        } catch (Throwable e) {
            LOGGER.error("cannot load IJNADacServerAPI : {}", e.getMessage());
        }
    }

    /** Subscribed listeners **/
    private Map<Integer, IDacListener> m_subscriberMapping = new HashMap<Integer, IDacListener>();

    private int m_dacServerHandle;

    public ScsDacServicesProxy(String envName, String srvName) {
        super(envName, srvName);

        LOGGER.info("connection to DacControl : '{}@{}'...", getSrvName(), getEnvName());

        // Connects through the superclass's s_api rather than s_dacapi, so the connection is
        // attempted even when the DAC interface failed to load.
        this.m_srvHandle = s_api.JNA_ConnectToDacServer(getEnvName(), getSrvName(), m_notificationCallback);
        m_dacServerHandle = m_srvHandle;
        // Makes JNA apply the connector's thread settings to native threads that invoke callbacks
        // on this object, such as dacChangeCallback.
        Native.setCallbackThreadInitializer(this, ScsConnectorProxy.instance().getJNANotifThreadConf());
    }

    // filled by dacChangeCallback when called with subId -1 during getEIV
    private List<DacEIV> retOfGetEIVList = new ArrayList<DacEIV>();

    /**
     * @param evnames
     *            List of EI names
     * @param listener
     *            listener notified when a subscribed value changes
     * @return subscriptionID, 0 for an empty name list or -1 in case of service failure
     */

    public synchronized int subscribe(List<String> evnames, IDacListener listener) {
        int ret = -1;
        // An empty name list returns 0 before the API check, so no native call is made.
        if (evnames.size() == 0) {
            return 0;
        }
        if (s_dacapi != null) {
            String[] evList = evnames.toArray(new String[evnames.size()]);
            int subid = s_dacapi.JNA_DacServer_Subscribe(m_dacServerHandle, evList, evnames.size(), this);
            // Only a positive id counts as success, and the listener is stored under it for
            // dacChangeCallback to route notifications. Zero or negative results fall through to
            // -1.
            if (subid > 0) {
                m_subscriberMapping.put(subid, listener);
                return subid;
            }
        }
        return ret;
    }

    public synchronized int unsubscribe(int subscriptionId) {
        int ret = -1;
        if (s_dacapi != null) {
            ret = s_dacapi.JNA_DacServer_Unsubscribe(m_dacServerHandle, subscriptionId);
            // The mapping is dropped whatever the native result, so later notifications for this
            // id find no listener and are ignored.
            m_subscriberMapping.remove(subscriptionId);
        }
        return ret;

    }

    /**
     * Send a list of EOV
     * 
     * @param eovList
     *            List of DacEOV
     * @return 0 or error code
     */

    public synchronized int sendEOV(List<DacEOV> eovList) {
        int ret = -1;
        // A null or empty list returns 0 with no native call. A non-empty list with the API
        // missing returns -1.
        if (eovList != null && eovList.size() != 0) {
            if (s_dacapi != null) {
                String[] eovNameList = new String[eovList.size()];
                int[] eovTypeList = new int[eovList.size()];
                String[] eovValueList = new String[eovList.size()];

                // Types INT, FLOAT and BIT map to codes 1, 2 and 3, the codes dacChangeCallback
                // decodes. Any other type leaves the entry at the default 0.
                for (int i = 0; i < eovList.size(); i++) {
                    eovNameList[i] = eovList.get(i).getName();
                    eovValueList[i] = eovList.get(i).getScsData().getStringValue();

                    // map the ScsData type to the DAC EV type
                    if (eovList.get(i).getScsData().getType() == ScsData.INT) {
                        eovTypeList[i] = 1;
                    }
                    else if (eovList.get(i).getScsData().getType() == ScsData.FLOAT) {
                        eovTypeList[i] = 2;
                    }
                    else if (eovList.get(i).getScsData().getType() == ScsData.BIT) {
                        eovTypeList[i] = 3;
                    }
                }
                ret = s_dacapi.JNA_DacServer_SendEov(m_dacServerHandle, eovList.size(), eovNameList, eovTypeList,
                        eovValueList);
            }
            return ret;
        }
        return 0;
    }

    public synchronized List<DacEIV> getEIV(String[] evnames) {
        // The returned list is this shared field, cleared at the start of each call, so a list
        // from an earlier call is emptied and refilled.
        retOfGetEIVList.clear();
        if (evnames.length == 0) {
            return retOfGetEIVList;
        }
        if (s_dacapi != null) {
            // Passes this object as the callback target. Values come back through
            // dacChangeCallback with subId -1, which appends them to retOfGetEIVList.
            s_dacapi.JNA_DacServer_GetEIVS(m_dacServerHandle, evnames, evnames.length, this);
        }
        return retOfGetEIVList;
    }

    public synchronized int invalidateNotifications() {
        int ret = -1;
        if (s_dacapi != null) {
            ret = s_dacapi.JNA_DacServer_InvalidateNotifications(m_dacServerHandle);
        }
        return ret;
    }

    public synchronized int revalidateNotifications() {
        int ret = -1;
        if (s_dacapi != null) {
            ret = s_dacapi.JNA_DacServer_RevalidateNotifications(m_dacServerHandle);
        }
        return ret;
    }

    public synchronized String[] getSubscriber() {
        if (s_dacapi != null) {
            PointerByReference subscribers = new PointerByReference();
            IntByReference count = new IntByReference();

            s_dacapi.JNA_DacServer_GetSubscriber(m_dacServerHandle, subscribers, count);

            if (count.getValue() > 0) {
                // Reading pointers from offset 0 until a null entry, the count serves only to tell
                // whether anything was returned. With zero subscribers, or no API, the result is
                // null.
                return subscribers.getValue().getStringArray(0, "UTF-8");
            }
        }
        return null;
    }

    @Override
    public synchronized void dacChangeCallback(int subId, int count, Pointer dataArray, Pointer eivIdList,
            Pointer eivTypeList, String[] eivNameList, Pointer eivStatusList) {
        if (count == 0) {
            return;
        }
        List<DacEIV> eivList = null;
        // Id -1 marks values for getEIV and appends them to its shared list. Any other id gets a
        // fresh list.
        if (subId == -1) {
            eivList = retOfGetEIVList;
        }
        else {
            eivList = new ArrayList<DacEIV>();
        }

        int[] evTypes = eivTypeList.getIntArray(0, count);
        int[] eivStatuses = eivStatusList.getIntArray(0, count);
        int[] eivIds = eivIdList.getIntArray(0, count);

        for (int i = 0; i < count; i++) {
            // dataArray holds one native pointer per value; on a 64-bit JVM, entry 2 is read at
            // offset 2 * 8 = 16.
            Pointer eivPtr = dataArray.getPointer((long) i * Native.POINTER_SIZE);
            ScsData d = null;
            // Type codes outside 1 to 3 leave d null, so the entry is skipped.
            if (evTypes[i] == 1) {
                d = new ScsIntData("", s_dacapi.getEIVValueAsInt(eivPtr));
            }
            else if (evTypes[i] == 2) {
                d = new ScsFloatData("", s_dacapi.getEIVValueAsFloat(eivPtr));
            }
            else if (evTypes[i] == 3) {
                // The native string is copied into a Java String before JNA_FreeMem releases it.
                Pointer m = s_dacapi.getEIVValueAsBase64Buffer(eivPtr);
                d = new ScsByteData("", m.getString(0));
                s_api.JNA_FreeMem(m);
            }
            if (d != null) {
                DacEIV eiv = new DacEIV(eivNameList[i], d);
                eiv.setValidity((short) eivStatuses[i]);
                eiv.setId(eivIds[i]);
                long ts = s_dacapi.getEIVAcqDate(eivPtr);
                eiv.setMilliSec(ts);
                eivList.add(eiv);
            }
        }

        // Id -1 is never dispatched, and an id with no stored listener, such as one already
        // unsubscribed, is silently dropped.
        if (subId >= 0) {
            IDacListener l = m_subscriberMapping.get(subId);
            if (l != null) {
                l.handleDacNotification(subId, eivList);
            }
        }
    }

}
