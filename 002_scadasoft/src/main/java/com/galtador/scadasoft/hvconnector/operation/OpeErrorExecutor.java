/*
 * Answers an operation with a fixed error status and return parameters, given at construction,
 * instead of running it; the reply goes through SCSOperationResponder.
 */
package com.galtador.scadasoft.hvconnector.operation;

import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.jsoncomponent.INotifManager;

import java.util.Map;
import java.util.UUID;

public class OpeErrorExecutor extends SCADAExecutor{
	private Map<String,String> m_returnParam;
	private ResponseStatusTypeEnum m_errorCode;
	
	OpeErrorExecutor(INotifManager nm,Map<String,String> returnParam,ResponseStatusTypeEnum errorCode)
	{
		super(nm);
		m_returnParam =returnParam;
		m_errorCode =errorCode;
	}
	
	@Override
	public void executeOperation(UUID correlationID, AbstractEntityOperationRequestType operationRequest,String [] param) {
		
		// Without a correlation ID nothing is sent, since the reply is matched by that ID; param
		// is never read.
		if (correlationID !=null)
			SCSOperationResponder.sendOperationResponse(operationRequest, m_errorCode, m_returnParam, correlationID);
	}

	

}
