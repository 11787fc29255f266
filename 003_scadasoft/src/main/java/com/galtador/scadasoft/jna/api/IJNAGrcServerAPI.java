package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * GRC (sequence) server services. The first argument is the handle returned by
 * JNA_ConnectToGrcServer. Callbacks must stay strongly referenced while registered.
 */
public interface IJNAGrcServerAPI extends Library {

	/**
	 * The state and step callbacks are registered together by JNA_GrcServer_AddListener.
	 */
	interface GRCStateNotification extends Callback {
		/**
		 * grcStatus 1, 6 and 7 are final, as documented on IGRCListener.
		 */
		void grcStateCallback(String grcName, int grcStatus, int stepNumber);
	}

	interface GRCStepNotification extends Callback {
		void grcStepCallback(String grcName, int stepStatus, int stepNumber);
	}

	/** names: null-terminated list owned by the library */
	int JNA_GrcServer_GetGrcList(int handle, PointerByReference names, IntByReference count);

	int JNA_GrcServer_GetGrcState(int handle, String grcName, IntByReference state);

	int JNA_GrcServer_PrepareGrc(int handle, String grcName, String source);

	int JNA_GrcServer_AbortGrcPreparation(int handle, String grcName, String source);

	/**
	 * nbStepsToSkip gives how many entries of stepsToSkip the library reads.
	 */
	int JNA_GrcServer_LaunchGrc(int handle, String grcName, short mode, int firstStep, int[] stepsToSkip,
			int nbStepsToSkip, String source);

	int JNA_GrcServer_AbortGrc(int handle, String grcName, String source);

	int JNA_GrcServer_SuspendGrc(int handle, String grcName, String source);

	int JNA_GrcServer_ResumeGrc(int handle, String grcName, String source);

	/** Returns a listener id >= 1. */
	int JNA_GrcServer_AddListener(int handle, GRCStateNotification stateCb, GRCStepNotification stepCb);
}
