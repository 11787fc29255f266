package com.galtador.scadasoft.services.listeners;

import com.galtador.scadasoft.datatypes.ScsFieldMap;

import java.util.List;

/**
 * Receives the entries of an OLS list subscription.
 */
public interface IOlsEventsListener {

	/**
	 * @param subscriptionId id returned by ScsOlsServicesProxy.subscribeOlsList
	 * @param events changed entries (mode 1 create, 2 update, 3 delete), each holding the key "ID" = list.srv.env@key
	 */
	void handleEvents(int subscriptionId, List<ScsFieldMap> events);
}
