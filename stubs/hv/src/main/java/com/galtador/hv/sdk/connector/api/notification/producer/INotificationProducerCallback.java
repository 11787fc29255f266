// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector.api.notification.producer;

import com.galtador.hv.ws.notification_v1.xsd.FilterType;

import java.util.UUID;

/** Receives the subscriptions the Hypervisor hands to this connector (a notification producer). */
public interface INotificationProducerCallback
{
	/** A new subscription; its notifications are sent with Connector.sendNotification. */
	void onSubscriptionReception(UUID subscriptionId, FilterType filter);

	/** The subscription ended on the Hypervisor side. */
	void onStopSubscriptionReception(UUID subscriptionId, SubscriptionStopReason reason);
}
