/*
 * Connects to the record server at construction and then turns each method into one native call on
 * the stored handle. All public methods are synchronized on the proxy, so calls from different
 * threads reach the native side one at a time. The snapshot listing copies native string and
 * 64-bit arrays into SnapshotFileInfo entries and then returns that native memory to the library.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.jna.api.IJNARplRecordServerAPI;

import java.util.List;

import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client services of the record server (activation, snapshots).
 * Every call returns 0 on success, -2 when the JNA API is not loaded, another value on error.
 */
public class ScsRplRecordServicesProxy extends ScsServicesProxy {

	private static final int DEFAULT_RESULT = -2;
	private final static Logger LOGGER = LoggerFactory.getLogger(ScsRplRecordServicesProxy.class);
	private static IJNARplRecordServerAPI jnaRplRecordServerAPI;

	static {
		LOGGER.info("load JNA API: IJNARplRecordServerAPI");
		try {
			jnaRplRecordServerAPI = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNARplRecordServerAPI.class);
		} catch (Throwable e) {
			LOGGER.error("cannot load IJNARplRecordServerAPI : {}", e.getMessage());
		}
	}

	public ScsRplRecordServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		LOGGER.info("Init ScsRplRecordServicesProxy environment[{}], server[{}]", envName, srvName);
		m_srvHandle = s_api.JNA_ConnectToSCSRplRecordServer(envName, srvName, m_notificationCallback);
	}

	public synchronized int activate() {
		return jnaRplRecordServerAPI == null ? DEFAULT_RESULT : jnaRplRecordServerAPI.JNA_RplRecordServer_activate(m_srvHandle);
	}

	public synchronized int deactivate() {
		return jnaRplRecordServerAPI == null ? DEFAULT_RESULT : jnaRplRecordServerAPI.JNA_RplRecordServer_deactivate(m_srvHandle);
	}

	public synchronized int doSnapshot() {
		return jnaRplRecordServerAPI == null ? DEFAULT_RESULT : jnaRplRecordServerAPI.JNA_RplRecordServer_doSnapshot(m_srvHandle);
	}

	/**
	 * @param activated in output, non-zero when recording is active
	 */
	public synchronized int isActivated(Holder<Long> activated) {
		// The holder is written only when the call returns 0; otherwise it keeps whatever value
		// the caller put in it.
		if (jnaRplRecordServerAPI == null)
			return DEFAULT_RESULT;
		NativeLongByReference ref = new NativeLongByReference();
		int result = jnaRplRecordServerAPI.JNA_RplRecordServer_isActivated(m_srvHandle, ref);
		if (result == 0)
			activated.value = ref.getValue().longValue();
		return result;
	}

	/**
	 * Appends the full and incremental snapshot files known by the record server to the lists.
	 */
	public synchronized int getAvailableSnapshotFiles(List<SnapshotFileInfo> fullSnapshotFilesInfos, List<SnapshotFileInfo> incrementalSnapshotFilesInfos) {
		if (jnaRplRecordServerAPI == null)
			return DEFAULT_RESULT;
		// Counts start at 0 and pointers at NULL, so the release calls below get empty input when
		// the native call fills nothing.
		IntByReference fullCount = new IntByReference(0);
		PointerByReference fullList = new PointerByReference(Pointer.NULL);
		PointerByReference fullDates = new PointerByReference(Pointer.NULL);
		IntByReference incCount = new IntByReference(0);
		PointerByReference incList = new PointerByReference(Pointer.NULL);
		PointerByReference incDates = new PointerByReference(Pointer.NULL);
		int result = jnaRplRecordServerAPI.JNA_RplRecordServer_getAvailableSnapshotFiles(m_srvHandle, fullList, fullCount, fullDates, incList, incCount, incDates);
		// The caller's lists are appended to, not cleared, and only on success.
		if (result == 0) {
			addInfos(fullSnapshotFilesInfos, fullList.getValue(), fullDates.getValue(), fullCount.getValue());
			addInfos(incrementalSnapshotFilesInfos, incList.getValue(), incDates.getValue(), incCount.getValue());
		}
		// release native memory
		s_api.JNA_MemoryReleaseStringArray(fullList.getValue(), fullCount.getValue());
		s_api.JNA_MemoryReleaseStringArray(incList.getValue(), incCount.getValue());
		s_api.JNA_MemoryReleaseLongLongArray(fullDates.getValue());
		s_api.JNA_MemoryReleaseLongLongArray(incDates.getValue());
		return result;
	}

	private static void addInfos(List<SnapshotFileInfo> infos, Pointer names, Pointer dates, int count) {
		// Nothing is added for a zero or negative count or a null array.
		if (count <= 0 || names == null || dates == null)
			return;
		String[] n = names.getStringArray(0, count);
		// Names and dates are paired by position; with a count of 2, names[1] goes with dates[1].
		long[] d = dates.getLongArray(0, count);
		for (int i = 0; i < count; i++)
			infos.add(new SnapshotFileInfo(n[i], d[i]));
	}
}
