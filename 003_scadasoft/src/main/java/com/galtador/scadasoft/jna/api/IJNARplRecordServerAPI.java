package com.galtador.scadasoft.jna.api;

import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Record server services. The first argument is the handle returned by
 * JNA_ConnectToSCSRplRecordServer. Snapshot lists are released by the caller with
 * JNA_MemoryReleaseStringArray / JNA_MemoryReleaseLongLongArray.
 */
public interface IJNARplRecordServerAPI extends Library {

	int JNA_RplRecordServer_activate(int handle);

	int JNA_RplRecordServer_deactivate(int handle);

	int JNA_RplRecordServer_doSnapshot(int handle);

	/**
	 * The activation flag is written as a native long.
	 */
	int JNA_RplRecordServer_isActivated(int handle, NativeLongByReference activated);

	/**
	 * The full and incremental lists each come with their own count and date array, and the caller
	 * releases all of them.
	 */
	int JNA_RplRecordServer_getAvailableSnapshotFiles(int handle, PointerByReference fullList, IntByReference fullCount,
			PointerByReference fullDates, PointerByReference incList, IntByReference incCount,
			PointerByReference incDates);
}
