package com.galtador.scadasoft.services.listeners;

import java.util.List;

/**
 * Notified of the end of execution of a command sent through ScsCtlServicesProxy.
 */
public interface ICommandListener {

	/**
	 * @param callbackId the cmdCallbackId given to sendCommand
	 */
	void handleCommandEndExecution(String envName, String commandName, int errorCode, List<String> errorText, String callbackId);
}
