package com.galtador.scadasoft.services.listeners;

/**
 * Notified of the connection state of a SCADAsoft server (see ScsServicesProxy.addStateListener).
 * Called from native notification threads.
 */
public interface IServerStateListener {

	/**
	 * @param state 1: server up (connected), 2: server down; any value other than 1 means not connected.
	 */
	void handleState(int state);
}
