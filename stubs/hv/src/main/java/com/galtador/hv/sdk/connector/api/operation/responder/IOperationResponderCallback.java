// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector.api.operation.responder;

import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;

import java.util.UUID;

/** Receives the operation requests the Hypervisor sends to this connector. */
public interface IOperationResponderCallback
{
	/** A request that expects a response through Connector.respondOperation. */
	void onOperationRequestReception(UUID correlationID, AbstractOperationRequestType request);

	/** A one-way request (no response expected). */
	void onOperationRequestReception(AbstractOperationRequestType request);
}
