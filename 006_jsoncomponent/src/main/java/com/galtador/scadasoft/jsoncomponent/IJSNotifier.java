package com.galtador.scadasoft.jsoncomponent;

/**
 * Notifier which can be stopped.
 *
 */
public interface IJSNotifier {
	/**
	 * Stop the notifier.
	 */
	void stop();
}
