package com.galtador.scadasoft.services.listeners;

import com.galtador.scadasoft.datatypes.DacEIV;

import java.util.List;

/**
 * Receives the EIV changes of a DacControl subscription.
 */
public interface IDacListener {

	/**
	 * subscriptionId tells which DacControl subscription produced eivList.
	 */
	void handleDacNotification(int subscriptionId, List<DacEIV> eivList);
}
