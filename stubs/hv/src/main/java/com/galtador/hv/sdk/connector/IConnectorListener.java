// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector;

import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;

import java.util.UUID;

/**
 * Hook for the host of a Connector: receives what the connector would send to the Hypervisor.
 * Called on the sender's thread; a RuntimeException thrown here reaches the sender as a
 * HypervisorException.
 */
public interface IConnectorListener
{
	default void notificationSent(NotificationList notifications)
	{
	}

	/** correlationID and response may be null. */
	default void operationResponded(UUID correlationID, AbstractOperationResponseType response)
	{
	}

	default void historizeRequested(UUID correlationID, HistorizeRequest request)
	{
	}

	default void subscriptionStopped(UUID subscriptionId)
	{
	}
}
