/*
 * Runs an operator's SCADA request, which arrives as JSON text in the request's action field, and
 * sends back the outcome. The JSON is parsed, stamped with the operator ID as "source" and, when
 * present, the correlation ID as "uuid", then re-serialized and handed to a component manager that
 * all instances share. The manager's reply, or a small error JSON with a numeric errorCode, goes
 * back under the key "return" as a SUCCESS or FAILURE response.
 */
package com.galtador.scadasoft.hvconnector.operation;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.data.config.equipment.operation.OpSCADARequest;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SCADAExecutor implements IOperationExecutor {
	private static final Logger s_logger = LoggerFactory.getLogger(SCADAExecutor.class);

	/**
	 * Static, so every executor forwards to the same manager instance.
	 */
	private static JSComponentMgr m_compMgr = null;

	public SCADAExecutor(INotifManager nm) {
		// Only the first constructor call builds the manager; the notification manager passed to
		// any later instance is ignored.
		if (m_compMgr == null) {
			m_compMgr = new JSComponentMgr(nm);
		}
	}

	@Override
	public void executeOperation(UUID correlationID, AbstractEntityOperationRequestType operationRequest, String[] param) {
		// The request must be an OpSCADARequest; the cast sits outside the try, so any other type
		// throws to the caller and no response is sent.
		OpSCADARequest request = (OpSCADARequest) operationRequest;

		// JSON request is in the action field
		String jsonAction = request.getAction();
		String returnValue = null;
		// Stays true unless every step in the try completes, which makes any caught exception a
		// FAILURE reply.
		boolean hasError = true;
		try {
			// DeSerialize JSON request
			ObjectNode root = (ObjectNode) JSComponentMgr.GetObjectMapper().readTree(jsonAction);

			// Add source and uuid values to the request
			root.put("source", operationRequest.getOperatorID());
			if (correlationID != null) {
				root.put("uuid", correlationID.toString());
			}

			// Re Serialize JSON Object to a fresh String
			ObjectNode result = m_compMgr.executeRequest(JSComponentMgr.GetObjectMapper().writeValueAsString(root));

			// JSON object to String
			returnValue = JSComponentMgr.GetObjectMapper().writeValueAsString(result);
			hasError = false;

		} catch (JsonParseException e) {
			// JsonParseException and JsonMappingException both extend IOException, so their
			// clauses must stay ahead of the IOException clause or codes 3 and 4 would never be
			// produced.
			s_logger.error("SCADAExecutor error while parsing JSON: {} exc {}", jsonAction, e.getMessage());
			s_logger.trace(e.getMessage(), e);

			returnValue = "{\"errorCode\":3,\"message\":\"Cannot parse JSON request\"}";
		} catch (JsonMappingException e) {
			s_logger.error("SCADAExecutor mapping error while parsing JSON: {} exc {}", jsonAction, e.getMessage());
			s_logger.trace(e.getMessage(), e);

			returnValue = "{\"errorCode\":4,\"message\":\"Cannot parse JSON request\"}";
		} catch (IOException e) {
			s_logger.error("SCADAExecutor IO error while parsing JSON: {} exc {}", jsonAction, e.getMessage());
			s_logger.trace(e.getMessage(), e);

			returnValue = "{\"errorCode\":5,\"message\":\"Cannot parse JSON request\"}";
		} catch (Throwable e) {
			// This clause also covers valid JSON that is not an object: for "[1,2]", readTree
			// returns an array node, the ObjectNode cast fails, and the reply carries errorCode 6.
			s_logger.error("SCADAExecutor unexpected error while parsing JSON: {} exc {}", jsonAction, e.getMessage());
			s_logger.trace(e.getMessage(), e);

			returnValue = "{\"errorCode\":6,\"message\":\"Unexpected error while parsing JSON\"}";
		}

		if (returnValue == null) {
			// Fallback so the "return" entry always holds a JSON string, here with errorCode 7.
			returnValue = "{\"errorCode\":7,\"message\":\"Cannot parse JSON request\"}";
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("return", returnValue);

		// Without a correlation ID the caller cannot match a reply, so none is sent and the result
		// is dropped.
		if (correlationID != null) {
			if (hasError) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, paramMap, correlationID);
			} else {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.SUCCESS, paramMap, correlationID);
			}

		}
	}
}
