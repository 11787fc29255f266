/*
 * Connects to a GRC server at construction and, when the GRC native API loaded, registers two
 * callbacks whose notifications reach the current listener with any alias prefix removed from the
 * GRC name. The commands pass m_srvHandle and their arguments straight to the native API, and the
 * two queries turn native out-parameters into a Java array or an int. The static API reference is
 * loaded once per class, and every method that uses it checks it first. The listener can be
 * replaced at any time from any thread.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.jna.api.IJNAGrcServerAPI;
import com.galtador.scadasoft.services.listeners.IGRCListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client services of the GRC (sequence) server. GRC state changes and step ends are forwarded to
 * an {@link IGRCListener}. Commands return 0 on success, -2 when the JNA API is not loaded.
 */
public class ScsGrcServicesProxy extends ScsServicesProxy {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsGrcServicesProxy.class);
	/**
	 * Shared by the six command methods, so callers can tell an unloaded library apart from a
	 * result given by the server.
	 */
	private static final int DEFAULT_RESULT = -2;
	/**
	 * Only a leading occurrence is removed, so "<alias>SEQ1" reaches the listener as "SEQ1" while
	 * "SEQ1" passes through unchanged.
	 */
	private static final String ALIAS_PREFIX = "<alias>";
	private static IJNAGrcServerAPI s_grcApi;
	static {
		s_logger.info("load JNA API: IJNAGrcServerAPI");
		try {
			// A load failure is only logged and leaves s_grcApi null; each method then returns its
			// error value instead of calling native code.
			s_grcApi = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNAGrcServerAPI.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNAGrcServerAPI : {}", e.getMessage());
		}
	}

	/**
	 * Written by setListener on caller threads and read on native callback threads; while it is
	 * null, notifications are dropped.
	 */
	private volatile IGRCListener m_listener = null;

	// held by fields so JNA keeps the native callbacks alive
	private final IJNAGrcServerAPI.GRCStateNotification m_stateCallback = new IJNAGrcServerAPI.GRCStateNotification() {
		@Override
		public void grcStateCallback(String grcName, int grcStatus, int stepNumber) {
			// The listener is read once into a local, so a concurrent setListener(null) between
			// the null check and the call cannot cause a NullPointerException.
			IGRCListener l = prepareCallback();
			if (l != null)
				l.handleGRCStateChange(stripAlias(grcName), grcStatus, stepNumber);
		}
	};
	private final IJNAGrcServerAPI.GRCStepNotification m_stepCallback = new IJNAGrcServerAPI.GRCStepNotification() {
		@Override
		public void grcStepCallback(String grcName, int stepStatus, int stepNumber) {
			IGRCListener l = prepareCallback();
			if (l != null)
				l.handleGRCStepEndExecution(stripAlias(grcName), stepStatus, stepNumber);
		}
	};

	public ScsGrcServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		s_logger.info("connection to GrcServer : '{}@{}'...", getSrvName(), getEnvName());
		// The handle must be stored before the listener registration below, which passes it to the
		// native side.
		m_srvHandle = s_api.JNA_ConnectToGrcServer(getEnvName(), getSrvName(), m_notificationCallback);
		// The thread configuration is applied before the callbacks are handed to native code, so
		// the first notification already runs with it.
		Native.setCallbackThreadInitializer(m_stateCallback, ScsConnectorProxy.instance().getJNANotifThreadConf());
		Native.setCallbackThreadInitializer(m_stepCallback, ScsConnectorProxy.instance().getJNANotifThreadConf());
		if (s_grcApi != null)
			s_grcApi.JNA_GrcServer_AddListener(m_srvHandle, m_stateCallback, m_stepCallback);
	}

	public void setListener(IGRCListener l) {
		m_listener = l;
	}

	/**
	 * @return the GRC names, or null on error.
	 */
	public String[] getGrcList() {
		// Null means failure (no API or a negative native result), while an empty array means the
		// server reported no GRC.
		if (s_grcApi == null)
			return null;
		PointerByReference names = new PointerByReference();
		IntByReference count = new IntByReference(0);
		int ret = s_grcApi.JNA_GrcServer_GetGrcList(m_srvHandle, names, count);
		if (ret < 0) {
			s_logger.error("getGrcList on server '{}@{}' failed", getSrvName(), getEnvName());
			return null;
		}
		if (count.getValue() <= 0 || names.getValue() == null)
			return new String[0];
		// With a count of 3, three C strings are read from the native pointer array.
		return names.getValue().getStringArray(0, count.getValue());
	}

	/**
	 * @return the GRC state (0 idle, 1 terminated, 2 prepared, 3 running, 4 suspended, 6 aborted, 7 failed) or -1 on error.
	 */
	public int getGrcState(String grcName) {
		if (s_grcApi == null)
			return -1;
		// Starts at -1, so a successful call that leaves the value untouched still reads as the
		// error value.
		IntByReference state = new IntByReference(-1);
		if (s_grcApi.JNA_GrcServer_GetGrcState(m_srvHandle, grcName, state) < 0)
			return -1;
		return state.getValue();
	}

	public int prepareGrc(String grcName, String source) {
		return s_grcApi == null ? DEFAULT_RESULT : s_grcApi.JNA_GrcServer_PrepareGrc(m_srvHandle, grcName, source);
	}

	public int abortGrcPreparation(String grcName, String source) {
		return s_grcApi == null ? DEFAULT_RESULT : s_grcApi.JNA_GrcServer_AbortGrcPreparation(m_srvHandle, grcName, source);
	}

	public int launchGrc(String grcName, short execMode, int firstStep, int[] stepsToSkip, String source) {
		if (s_grcApi == null)
			return DEFAULT_RESULT;
		// A null or empty skip list goes to native code as a null pointer with count 0; {4, 7} is
		// passed with count 2.
		int nb = (stepsToSkip == null) ? 0 : stepsToSkip.length;
		return s_grcApi.JNA_GrcServer_LaunchGrc(m_srvHandle, grcName, execMode, firstStep, nb == 0 ? null : stepsToSkip, nb, source);
	}

	public int abortGrc(String grcName, String source) {
		return s_grcApi == null ? DEFAULT_RESULT : s_grcApi.JNA_GrcServer_AbortGrc(m_srvHandle, grcName, source);
	}

	public int suspendGrc(String grcName, String source) {
		return s_grcApi == null ? DEFAULT_RESULT : s_grcApi.JNA_GrcServer_SuspendGrc(m_srvHandle, grcName, source);
	}

	public int resumeGrc(String grcName, String source) {
		return s_grcApi == null ? DEFAULT_RESULT : s_grcApi.JNA_GrcServer_ResumeGrc(m_srvHandle, grcName, source);
	}

	private IGRCListener prepareCallback() {
		// The JNA class loader is set only when the callback thread has no context class loader,
		// before any listener code runs on it.
		if (Thread.currentThread().getContextClassLoader() == null)
			Thread.currentThread().setContextClassLoader(ScsConnectorProxy.instance().getJNAClassLoader());
		return m_listener;
	}

	private static String stripAlias(String grcName) {
		return (grcName != null && grcName.startsWith(ALIAS_PREFIX)) ? grcName.substring(ALIAS_PREFIX.length()) : grcName;
	}
}
