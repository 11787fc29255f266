/*
 * Contract through which an entity operation request, its parameter array and optional correlation
 * ID are executed.
 */
package com.galtador.scadasoft.hvconnector.operation;

import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;

import java.util.UUID;

public interface IOperationExecutor {
	public void executeOperation(UUID correlationID, AbstractEntityOperationRequestType operationRequest,String[] param);
}
