// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector.api.notification.producer;

public enum SubscriptionStopReason
{
	EXPIRATION,
	/** the subscriber ended the subscription */
	UNSUBSCRIBE
}
