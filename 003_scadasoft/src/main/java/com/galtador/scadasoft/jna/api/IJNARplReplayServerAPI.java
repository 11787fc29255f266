package com.galtador.scadasoft.jna.api;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Replay server services. The first argument is the handle returned by
 * JNA_ConnectToSCSRplReplayServer. Outputs of getInfos are released by the caller with the
 * JNA_MemoryRelease* functions of IJNAConnectorApi.
 */
public interface IJNARplReplayServerAPI extends Library {

	/** native uint32_t */
	class UnsignedInt extends IntegerType {
		private static final long serialVersionUID = 1L;

		public UnsignedInt() {
			// 4 bytes, unsigned, matching uint32_t, so values above Integer.MAX_VALUE still pass
			// through.
			super(4, true);
		}
	}

	/**
	 * Every output comes back through the reference arguments; the int result is only the status.
	 */
	int JNA_RplReplayServer_getInfos(int handle, FloatByReference speed, NativeLongByReference startDate,
			NativeLongByReference currentState, PointerByReference userInfo, PointerByReference fullList,
			IntByReference fullCount, PointerByReference fullDates, PointerByReference incList,
			IntByReference incCount, PointerByReference incDates);

	int JNA_RplReplayServer_start(int handle, float speed);

	int JNA_RplReplayServer_stop(int handle);

	int JNA_RplReplayServer_freeze(int handle);

	int JNA_RplReplayServer_unFreeze(int handle);

	/**
	 * stepTime is passed as an unsigned 32-bit value.
	 */
	int JNA_RplReplayServer_step(int handle, UnsignedInt stepTime);

	/**
	 * NativeLong follows the platform's C long: 4 bytes on Windows, 8 on 64-bit Linux.
	 */
	int JNA_RplReplayServer_init(int handle, NativeLong date, String sessionInfo);

	/** a null path asks for an incremental snapshot */
	int JNA_RplReplayServer_snapshotTraining(int handle, String snapshotFilePath);

	int JNA_RplReplayServer_setTime(int handle, NativeLong date);
}
