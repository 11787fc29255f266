/*
 * JNA mapping for the native database poller: a subscription polls a group of items at a fixed
 * period and pushes each result to a DBMNotification as an opaque native value. The getDbm helpers
 * decode that value: first its type and shape, then a scalar, a string, a time or one field of a
 * vector or table at a time. Groups are removed with DeleteGroup and subscriptions with
 * Unsubscribe.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface IJNADbmPollerApi extends Library {
    
    public interface DBMNotification extends Callback {

        /**
         * value is only valid as native memory, so it is decoded with the getDbm helpers rather
         * than read directly.
         */
        public void pollerNotifCallback(int notifId,
                        int valueType,
                        Pointer value);
    }
   
    /**
     * JNA passes the Java boolean isVector as a native int of 0 or 1. itemList and maskList are
     * parallel.
     */
    public int JNA_DbmPoller_Subscribe( int dbmConId,
                         String groupName,
                         int period,
                         int notifToken,
                         String[] itemList,
                         int[] maskList,
                         boolean isVector,
                         DBMNotification notifyHandler);

    /**
     * Same as Subscribe but with the period in milliseconds.
     */
    int JNA_DbmPoller_SubscribeMS(int dbmConId,
                        String groupName,
                        int periodMS,
                        int notifToken,
                        String[] itemList,
                        int[] maskList,
                        boolean isVector,
                        DBMNotification notifyHandler);
   
    int JNA_DbmPoller_Unsubscribe(int dbmConId, int token);
    
    int getDbmValueId(Pointer value);

    int getDbmValueType(Pointer value);

    int getDbmValueAsInt(Pointer value);

    float getDbmValueAsFloat(Pointer value);

    int getDbmValueAsByte(Pointer value, PointerByReference vector);

    String getDbmValueAsString(Pointer value);

    /**
     * The ByValue tag makes JNA take the time structure back by value rather than through a
     * pointer.
     */
    SCSTimeField.ByValue getDbmValueAsTimeval(Pointer value);

    int isVector(Pointer value);

    int isTable(Pointer value);

    /**
     * field picks the table column, and vector receives a native pointer to its entries.
     */
    int getDbmValueAsIntVector(Pointer value, int field, PointerByReference vector);

    int getDbmValueAsFloatVector(Pointer value, int field, PointerByReference vector);

    int getDbmValueAsStringVector(Pointer value, int field, PointerByReference vector);

    /**
     * Seconds and microseconds come back as two separate native arrays, the same split that
     * ScsTimeVectorData stores.
     */
    int getDbmValueAsTimeVector(Pointer value, int field, PointerByReference vectorSec,
                    PointerByReference vectorUSec);

    /**
     * vectorSize receives the byte count; the data is released with freeDbmValueAsByteVectorData.
     */
    int getDbmValueAsByteVector(Pointer value, int field, PointerByReference vector,
                    IntByReference vectorSize);

    void freeDbmValueAsByteVectorData(Pointer vector);

    /**
     * Gives the field and record counts to use when walking a table value field by field.
     */
    int getDbmDataNbFields(Pointer value);

    int getDbmDataNbRecords(Pointer value);

    int getDbmFieldType(Pointer value, int field);

    public int JNA_DbmPoller_DeleteGroup(int dbmConId,String groupName);

}
