/*
 * Keeps one entry per subscription, keyed by a process-wide token that the native poller returns
 * as notifId in every callback on this proxy. Each item notification is decoded into an ScsData
 * and stored in the DbmField at the reported index, and that field is recorded once in the cycle's
 * changed list. The end-of-cycle notification swaps that list out and hands it to the listener.
 * Unsubscribing and deleting a group remove the local entries before the native call, so late
 * notifications find no entry and are ignored.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.DbmFieldList;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsByteVectorData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsFloatVectorData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.datatypes.client.ScsIntVectorData;
import com.galtador.scadasoft.datatypes.client.ScsStringData;
import com.galtador.scadasoft.datatypes.client.ScsStringVectorData;
import com.galtador.scadasoft.datatypes.client.ScsTableData;
import com.galtador.scadasoft.datatypes.client.ScsTimeData;
import com.galtador.scadasoft.datatypes.client.ScsTimeVectorData;
import com.galtador.scadasoft.datatypes.client.ScsVectorData;
import com.galtador.scadasoft.jna.api.IJNADbmPollerApi;
import com.galtador.scadasoft.jna.api.SCSTimeField;
import com.galtador.scadasoft.services.listeners.IPollerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client services of the DbmPoller: periodic subscriptions to DBM addresses.
 * <p>
 * The poller notifies each changed item of a cycle, then an end marker (valueType -1, null
 * value). The value is stored in place into the subscribed {@link DbmField} of the same index,
 * and at the end marker the changed fields are handed to the {@link IPollerListener} in one list.
 */
public class ScsPollerServicesProxy extends ScsServicesProxy implements IJNADbmPollerApi.DBMNotification {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsPollerServicesProxy.class);
	/**
	 * If loading fails this stays null; subscribing then returns -1, and decode is reached only
	 * through a subscription, which cannot be created without the API.
	 */
	private static IJNADbmPollerApi s_pollAPI;
	static {
		s_logger.info("load JNA API: IJNADbmPollerApi");
		try {
			s_pollAPI = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADbmPollerApi.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNADbmPollerApi : {}", e.getMessage());
		}
	}
	/** notification token, unique in the process */
	private static final AtomicInteger s_nextToken = new AtomicInteger(1);

	/** one subscription: its fields (with listener) and the fields changed in the current cycle */
	private static class PollSubscription {
		final DbmFieldList m_fieldList;
		/**
		 * Stays -1 until the native subscribe returns; volatile because it is written on the
		 * caller thread and read on callback threads.
		 */
		volatile int m_subId = -1;
		/**
		 * Guarded by synchronizing on the subscription object. At the end of a cycle it is
		 * replaced rather than cleared, so the listener keeps a list that is never touched again.
		 */
		List<DbmField> m_changed = new ArrayList<DbmField>();

		PollSubscription(DbmFieldList fieldList) {
			m_fieldList = fieldList;
		}
	}

	/** subscriptions by notification token */
	private final Map<Integer, PollSubscription> m_subscriptions = new ConcurrentHashMap<Integer, PollSubscription>();

	public ScsPollerServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		s_logger.info("connection to DbmPoller : '{}@{}'...", getSrvName(), getEnvName());
		m_srvHandle = s_api.JNA_ConnectToDbmPoller(getEnvName(), getSrvName(), m_notificationCallback);
		// The proxy is itself the poller callback, so the callback object lives as long as the
		// proxy.
		Native.setCallbackThreadInitializer(this, ScsConnectorProxy.instance().getJNANotifThreadConf());
	}

	/**
	 * Subscribe to the addresses of fields, polled every periodMS.
	 * @param groupName poller group name (created or replaced)
	 * @param fields the fields to poll; their values are updated in place
	 * @param listener receives the changed fields
	 * @param periodMS polling period in milliseconds
	 * @param isVector passed to the poller as is
	 * @return the subscription id, or -1 on error.
	 */
	public int subscribeAddressesMS(String groupName, List<DbmField> fields, IPollerListener listener, int periodMS, boolean isVector) {
		// A null or empty field list returns -1 without contacting the poller.
		if (s_pollAPI == null || fields == null || fields.isEmpty()) {
			return -1;
		}
		// Items keep the order of fields, because the callback uses the index reported for a value
		// to pick fields.get(idx).
		String[] items = new String[fields.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = fields.get(i).getScsPath();
		}
		DbmFieldList fieldList = new DbmFieldList(groupName, fields);
		fieldList.setListener(listener);
		PollSubscription sub = new PollSubscription(fieldList);
		int token = s_nextToken.getAndIncrement();
		// Registered before the native call, so notifications that arrive while it is still
		// running already find their subscription.
		m_subscriptions.put(token, sub);
		int ret = s_pollAPI.JNA_DbmPoller_SubscribeMS(m_srvHandle, groupName, periodMS, token, items, new int[items.length], isVector, this);
		// Only -1 counts as failure; any other value is stored as the subscription id and
		// returned.
		if (ret == -1) {
			m_subscriptions.remove(token);
			s_logger.error("subscription of group '{}' to server '{}@{}' failed", groupName, getSrvName(), getEnvName());
		}
		else {
			sub.m_subId = ret;
		}
		return ret;
	}

	public int unSubscribeAddresses(int subscriptionId) {
		// Local entries are dropped even if the API is missing or the native call fails, so their
		// listeners get no further notifications.
		removeSubscriptions(subscriptionId, null);
		if (s_pollAPI == null)
			return -1;
		int ret = s_pollAPI.JNA_DbmPoller_Unsubscribe(m_srvHandle, subscriptionId);
		if (ret == -1)
			s_logger.error("unsubscription {} from server '{}@{}' failed", subscriptionId, getSrvName(), getEnvName());
		return ret;
	}

	/**
	 * Delete a poller group and end its subscriptions.
	 * @return -1 on error
	 */
	public int deleteGroup(String groupName) {
		removeSubscriptions(-1, groupName);
		if (s_pollAPI == null)
			return -1;
		return s_pollAPI.JNA_DbmPoller_DeleteGroup(m_srvHandle, groupName);
	}

	private void removeSubscriptions(int subId, String groupName) {
		for (Iterator<PollSubscription> it = m_subscriptions.values().iterator(); it.hasNext();) {
			PollSubscription s = it.next();
			// Matches by id or by group name; equals(null) is false, so a null group name matches
			// by id only. Removing through the iterator of the values view also removes the map
			// entry.
			if (s.m_subId == subId || s.m_fieldList.getName().equals(groupName))
				it.remove();
		}
	}

	@Override
	public void pollerNotifCallback(int notifId, int valueType, Pointer value) {
		// Tokens with no entry, for example after an unsubscribe, are ignored before any other
		// work.
		PollSubscription sub = m_subscriptions.get(notifId);
		if (sub == null)
			return;
		if (Thread.currentThread().getContextClassLoader() == null)
			Thread.currentThread().setContextClassLoader(ScsConnectorProxy.instance().getJNAClassLoader());
		try {
			// The changed list is swapped under the lock, and the listener is called outside it so
			// a slow listener does not hold up the collection of the next cycle. If fields 0 and 2
			// changed, the listener gets [f0, f2] in arrival order; a cycle with no change calls
			// nothing.
			if (value == null) {
				// end of the poll cycle
				List<DbmField> changed;
				synchronized (sub) {
					changed = sub.m_changed;
					sub.m_changed = new ArrayList<DbmField>();
				}
				if (!changed.isEmpty() && sub.m_fieldList.getListener() != null)
					sub.m_fieldList.getListener().handleFields(sub.m_fieldList.getName(), changed, sub.m_subId);
				return;
			}
			List<DbmField> fields = sub.m_fieldList.getFields();
			int idx = s_pollAPI.getDbmValueId(value);
			// An index outside the subscribed list is logged and the value is dropped.
			if (idx < 0 || idx >= fields.size()) {
				s_logger.error("poller value with unknown index {} for group {}", idx, sub.m_fieldList.getName());
				return;
			}
			DbmField field = fields.get(idx);
			// The field is updated in place outside the lock, so the listener sees the latest
			// value it holds.
			field.setScsData(decode(value));
			synchronized (sub) {
				// The contains check keeps a field notified twice in one cycle to a single entry;
				// that entry holds the later value.
				if (!sub.m_changed.contains(field))
					sub.m_changed.add(field);
			}
		} catch (Throwable e) {
			// Every Throwable is caught, so no Java exception propagates back into the native
			// caller.
			s_logger.error("FATAL ERROR while execution C++ callback pollerNotifCallback : {} ", e);
		}
	}

	/**
	 * Decodes a native DBM value, like ScsDbmServicesProxy.dbmReadCallback.
	 */
	private static ScsData decode(Pointer v) {
		// A value is tested as a vector first, then as a table, and then by its scalar type code;
		// a vector of an unknown type becomes an empty ScsData.
		int type = s_pollAPI.getDbmValueType(v);
		if (s_pollAPI.isVector(v) == 1) {
			ScsVectorData d = readVector(v, 0, type);
			return d != null ? d : new ScsData();
		}
		if (s_pollAPI.isTable(v) == 1) {
			// A column of an unknown type is dropped, because readVector returns null and no
			// instanceof branch matches.
			ScsTableData table = new ScsTableData("", s_pollAPI.getDbmDataNbRecords(v));
			int nbFields = s_pollAPI.getDbmDataNbFields(v);
			for (int i = 0; i < nbFields; i++) {
				ScsVectorData c = readVector(v, i, s_pollAPI.getDbmFieldType(v, i));
				if (c instanceof ScsIntVectorData)
					table.addIntField("", (ScsIntVectorData) c);
				else if (c instanceof ScsFloatVectorData)
					table.addFloatField("", (ScsFloatVectorData) c);
				else if (c instanceof ScsStringVectorData)
					table.addStringField("", (ScsStringVectorData) c);
				else if (c instanceof ScsTimeVectorData)
					table.addTimeField("", (ScsTimeVectorData) c);
				else if (c instanceof ScsByteVectorData)
					table.addByteField("", (ScsByteVectorData) c);
			}
			return table;
		}
		// Codes 1, 2, 3 or 9, 5 and 7 map to int, float, string, time and bytes; any other code
		// gives an empty ScsData.
		switch (type) {
		case 1:
			return new ScsIntData("", s_pollAPI.getDbmValueAsInt(v));
		case 2:
			return new ScsFloatData("", s_pollAPI.getDbmValueAsFloat(v));
		case 3:
		case 9:
			return new ScsStringData("", s_pollAPI.getDbmValueAsString(v));
		case 5:
			SCSTimeField.ByValue t = s_pollAPI.getDbmValueAsTimeval(v);
			return new ScsTimeData("", t.tv_sec, t.tv_usec);
		case 7:
			PointerByReference buf = new PointerByReference();
			int size = s_pollAPI.getDbmValueAsByte(v, buf);
			// A size of 0 or less gives an empty array without reading the buffer pointer.
			return new ScsByteData("", size > 0 ? buf.getValue().getByteArray(0, size) : new byte[0]);
		default:
			return new ScsData();
		}
	}

	/**
	 * Reads column field of a vector (field 0) or table value; null for an unknown type.
	 */
	private static ScsVectorData readVector(Pointer v, int field, int type) {
		// For every type, a count n of 0 or less gives an empty vector of that type without
		// reading mem.
		PointerByReference mem = new PointerByReference();
		int n;
		switch (type) {
		case 1:
			n = s_pollAPI.getDbmValueAsIntVector(v, field, mem);
			return n > 0 ? new ScsIntVectorData("", mem.getValue().getIntArray(0, n)) : new ScsIntVectorData(0);
		case 2:
			n = s_pollAPI.getDbmValueAsFloatVector(v, field, mem);
			return n > 0 ? new ScsFloatVectorData("", mem.getValue().getFloatArray(0, n)) : new ScsFloatVectorData(0);
		case 3:
		case 9:
			n = s_pollAPI.getDbmValueAsStringVector(v, field, mem);
			// JNA's getStringArray(offset, encoding) reads up to the array's null entry rather
			// than using n.
			return n > 0 ? new ScsStringVectorData("", mem.getValue().getStringArray(0, "UTF-8")) : new ScsStringVectorData(0);
		case 5:
			PointerByReference usec = new PointerByReference();
			n = s_pollAPI.getDbmValueAsTimeVector(v, field, mem, usec);
			// Seconds and microseconds come back as two parallel arrays of n longs each.
			return n > 0 ? new ScsTimeVectorData("", mem.getValue().getLongArray(0, n), usec.getValue().getLongArray(0, n)) : new ScsTimeVectorData(0);
		case 7:
			IntByReference size = new IntByReference();
			n = s_pollAPI.getDbmValueAsByteVector(v, field, mem, size);
			// Math.max turns a negative count into an empty array instead of a
			// NegativeArraySizeException; every blob is read with the single length returned in
			// size.
			byte[][] bytes = new byte[Math.max(n, 0)][];
			if (n > 0) {
				Pointer[] p = mem.getValue().getPointerArray(0, n);
				for (int i = 0; i < n; i++)
					bytes[i] = p[i].getByteArray(0, size.getValue());
			}
			// The native byte vector buffer is released whatever the count, after the blobs have
			// been copied to Java arrays.
			s_pollAPI.freeDbmValueAsByteVectorData(mem.getValue());
			return new ScsByteVectorData("", bytes);
		default:
			return null;
		}
	}
}
