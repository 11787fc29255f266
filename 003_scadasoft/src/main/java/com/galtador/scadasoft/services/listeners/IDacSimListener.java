package com.galtador.scadasoft.services.listeners;

import com.galtador.scadasoft.datatypes.DacEOV;

import java.util.List;

/**
 * Receives the EOV changes notified by the DacSim server.
 */
public interface IDacSimListener {

	/**
	 * @return the result handed back to the native caller (0 when handled)
	 */
	int handleDacSimNotification(List<DacEOV> eovList);
}
