package com.galtador.scadasoft.services.listeners;

import com.galtador.scadasoft.datatypes.DbmField;

import java.util.List;

/**
 * Receives the changed values of a DbmPoller subscription.
 */
public interface IPollerListener {

	/**
	 * @param groupName poller group name given at subscription
	 * @param dbmFields the subscribed DbmField objects whose value changed, updated in place
	 * @param subscriptionId id returned by ScsPollerServicesProxy.subscribeAddressesMS
	 */
	void handleFields(String groupName, List<DbmField> dbmFields, int subscriptionId);
}
