package com.galtador.scadasoft.services.proxy;

import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.galtador.scadasoft.jna.api.IJNAConnectorApi;
import com.galtador.scadasoft.services.listeners.IServerStateListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every server proxy: holds the environment and server names, the connection handle and
 * the server state reported by the native library, and forwards state changes to the
 * registered {@link IServerStateListener}s.
 * <p>
 * The constructor does not connect: each subclass connects with its own JNA_ConnectTo* call,
 * passing {@link #m_notificationCallback}, and stores the handle in {@link #m_srvHandle}.
 */
public class ScsServicesProxy {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsServicesProxy.class);

	/**
	 * Connection API, null if the native library could not be loaded.
	 */
	protected static IJNAConnectorApi s_api;
	static {
		try {
			s_api = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNAConnectorApi.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNAConnectorApi : {}", e.getMessage());
		}
	}

	/** state reported by the server connection: 1 up, 2 down */
	public static final int STATE_UP = 1;

	private final String m_envName;
	private final String m_srvName;
	/** handle returned by the subclass JNA_ConnectTo* call */
	protected int m_srvHandle = -1;
	/** 0 until the first state notification */
	private volatile int m_state = 0;
	/**
	 * Insertion order means listeners are called in registration order. Access is guarded by the
	 * map's own monitor.
	 */
	private final Map<String, IServerStateListener> m_stateListeners = new LinkedHashMap<String, IServerStateListener>();

	/**
	 * State callback given to JNA_ConnectTo*; held by this field for the proxy lifetime so JNA
	 * keeps its native trampoline.
	 */
	protected IJNAConnectorApi.StateNotification m_notificationCallback;

	protected ScsServicesProxy(String envName, String srvName) {
		m_envName = envName;
		m_srvName = srvName;
		// Created here, before the subclass connects, so it already exists when it is passed to
		// JNA_ConnectTo*.
		m_notificationCallback = new IJNAConnectorApi.StateNotification() {
			@Override
			public void stateChangeCallback(int state) {
				handleServerState(state);
			}
		};
		CallbackThreadInitializer conf = ScsConnectorProxy.instance().getJNANotifThreadConf();
		// A null configuration leaves JNA's default callback threads.
		if (conf != null)
			Native.setCallbackThreadInitializer(m_notificationCallback, conf);
	}

	public String getEnvName() {
		return m_envName;
	}

	public String getSrvName() {
		return m_srvName;
	}

	/**
	 * @return true when the last state reported for the server is 1 (up).
	 */
	public boolean isConnected() {
		return m_state == STATE_UP;
	}

	/**
	 * Register a state listener under key (replacing any listener with the same key). If the
	 * server is already up, the listener hears state 1 at once, on the calling thread.
	 */
	public void addStateListener(String key, IServerStateListener l) {
		synchronized (m_stateListeners) {
			m_stateListeners.put(key, l);
		}
		if (isConnected()) {
			// Called outside the lock, on the caller's thread.
			l.handleState(STATE_UP);
		}
	}

	public void removeStateListener(String key) {
		synchronized (m_stateListeners) {
			m_stateListeners.remove(key);
		}
	}

	/**
	 * Records the new state and forwards it to every listener (a listener may remove itself while
	 * being called).
	 */
	private void handleServerState(int state) {
		if (Thread.currentThread().getContextClassLoader() == null)
			Thread.currentThread().setContextClassLoader(ScsConnectorProxy.instance().getJNAClassLoader());
		s_logger.info("server '{}@{}' state {}", m_srvName, m_envName, state);
		// Stored before listeners run, so isConnected already gives the new answer inside
		// handleState.
		m_state = state;
		List<IServerStateListener> listeners;
		synchronized (m_stateListeners) {
			// Copied under the lock and called outside it. This lets a listener add or remove
			// listeners without a ConcurrentModificationException or a deadlock.
			listeners = new ArrayList<IServerStateListener>(m_stateListeners.values());
		}
		for (IServerStateListener l : listeners) {
			try {
				l.handleState(state);
			} catch (Throwable e) {
				s_logger.error("state listener of '{}@{}' failed", m_srvName, m_envName, e);
			}
		}
	}
}
