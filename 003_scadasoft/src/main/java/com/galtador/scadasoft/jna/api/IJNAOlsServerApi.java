package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;

/**
 * OLS list services. The first argument of every JNA_OlsServer call is the handle returned by
 * JNA_ConnectToOlsServer.
 */
public interface IJNAOlsServerApi extends Library {

	/**
	 * dataArray holds count entry pointers, fieldArray fieldCount field descriptor pointers; both
	 * are valid only during the call. subId is -1 for the synchronous answer of JNA_OlsServer_Read.
	 */
	interface OLSNotification extends Callback {
		/**
		 * Field values are read inside the callback with the get* accessors below, using a
		 * fieldIdx below fieldCount.
		 */
		void olsUpdateCallback(int subId, int count, Pointer dataArray, int fieldCount, Pointer fieldArray);
	}

	/** fields may be null (all fields), filter may be null. Returns the subscription id or -1. */
	int JNA_OlsServer_Subscribe(int olsHandle, String listName, String[] fields, int nbFields, String filter, OLSNotification cb);

	/**
	 * subscriptionId is the value returned by JNA_OlsServer_Subscribe.
	 */
	int JNA_OlsServer_Unsubscribe(int olsHandle, int subscriptionId);

	int JNA_OlsServer_Read(int olsHandle, String listName, String[] fields, int nbFields, String filter, OLSNotification cb);

	/**
	 * nbKeys gives how many entries of keys are read.
	 */
	int JNA_OlsServer_DeleteEntries(int olsHandle, String listName, int[] keys, int nbKeys);

	/** values is row-major: values[i*nbFields+j] is field j of key i. */
	int JNA_OlsServer_UpdateEntries(int olsHandle, String listName, int[] keys, String[] fields, String[] values, int nbKeys, int nbFields);

	/** Returns the key of the new entry, or -1. */
	int JNA_OlsServer_CreateEntry(int olsHandle, String listName, String[] fields, String[] values, int nbFields);

	/** 1 create, 2 update, 3 deletion */
	int getOlsDataMode(Pointer olsData);

	int getOlsDataKey(Pointer olsData);

	/** 1 int, 2 float, 3 string, 5 time */
	int getFieldType(Pointer field);

	String getFieldName(Pointer field);

	/**
	 * Choose the accessor by the field's getFieldType code.
	 */
	int getFieldValueAsInt(Pointer olsData, int fieldIdx);

	float getFieldValueAsFloat(Pointer olsData, int fieldIdx);

	/** The returned string must be released with clearFieldValueAsString. */
	Pointer getFieldValueAsString(Pointer olsData, int fieldIdx);

	void clearFieldValueAsString(Pointer value);

	/**
	 * For time fields (type 5), the value is returned by value as a struct.
	 */
	SCSTimeField.ByValue getFieldValueAsTimeval(Pointer olsData, int fieldIdx);
}
