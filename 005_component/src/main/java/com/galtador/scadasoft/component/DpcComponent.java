/*
 * Exposes JSON requests to a remote equipment server: forcing variable values, changing variable
 * or equipment status, and setting equipment tags. Every handler follows the same steps: it checks
 * the proxy connection, reads its parameters, converts the client-supplied name through the
 * notification manager, calls the proxy with the caller's sourceId, and returns either
 * operationResult 0 or an error object. No state is kept between calls apart from the proxy, which
 * doComponentInit creates and which must exist before any handler runs.
 */
package com.galtador.scadasoft.component;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter.SCSJSONParamType;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsDpcServicesProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DpcComponent extends AbstractJSComponent {

	private final static Logger s_logger = LoggerFactory.getLogger(DpcComponent.class);
	private static final String LOG_PREFIX="[DpcComponent] ";
	
	/**
	 * Null until doComponentInit runs, and every handler dereferences it first.
	 */
	private ScsDpcServicesProxy m_dpcService = null;

	public void doComponentInit(){
		// The environment name comes from a system property and defaults to "SRV1".
		String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
		// The proxy targets the "DpcEqpServer" service within that environment.
		m_dpcService = new ScsDpcServicesProxy(remoteEnv, "DpcEqpServer");
	}

	public String getName() {
		return "DpcComponent";
	}

	public String getDescription() {
		return "Use this component to send commands to the Scadasoft Dpc server.";
	}


	@SCSJSONRequest(value = "ChangeIntVarForce", 
			inputParam = {
					@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true),
					@SCSJSONParameter(value = "value", type = SCSJSONParamType.NUMBER, mandatory = true)
			}
			)
	public ObjectNode doChangeIntVarForce(ObjectNode req, String sourceId) {
		// The connection is checked first, so a disconnected server is reported before any
		// parameter is read or any name is converted.
		if (m_dpcService.isConnected() != true) {
			s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");			
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
		}
		
		// The name arrives as a remote id and is converted to a local equipment id inside the try
		// block.
		String name = getStringParam("name", req);
		
		int status = getIntParam("status", req);
		int value = getIntParam("value", req);
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
		try {
			// The conversion sits inside the try, so a failure here also becomes an error object
			// rather than propagating.
			name = m_notifManager.convertEqpIdFromRemoteId(name);
			// The int type of value selects this changeVarForce overload; the float and string
			// handlers reach other overloads with the same name.
			int operationResult = m_dpcService.changeVarForce(name, status, value, sourceId);
			// A nonzero result gives a generic error without the code, so a successful response
			// always carries operationResult 0.
			if (operationResult != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeIntVarForce FAILURE: error when calling SCS server");				
			}
			resp.put("operationResult", operationResult);
			
			return resp;
		} catch (Throwable t) {
			// The message is logged together with the stack trace before being returned to the
			// client.
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeIntVarForce FAILURE: error when calling DpcEqpServer: " + t.getMessage()); 
		}
	}


	@SCSJSONRequest(value = "ChangeFloatVarForce", 
			inputParam = {
					@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true),
					@SCSJSONParameter(value = "value", type = SCSJSONParamType.NUMBER, mandatory = true)
			}
			)
	public ObjectNode doChangeFloatVarForce(ObjectNode req, String sourceId) {
		if (m_dpcService.isConnected() != true) {
			s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");			
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
		}
		
		String name = getStringParam("name", req);
		int status = getIntParam("status", req);
		// The value is read as a float, which selects the float overload of changeVarForce.
		float value = getFloatParam("value", req);
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
		try {
			name = m_notifManager.convertEqpIdFromRemoteId(name);
			// The steps match the int variant, differing only in the value type passed to the
			// proxy.
			int operationResult = m_dpcService.changeVarForce(name, status, value, sourceId);
			if (operationResult != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeFloatVarForce FAILURE: error when calling SCS server");				
			}
			resp.put("operationResult", operationResult);
			
			return resp;
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeFloatVarForce FAILURE: error when calling DpcEqpServer: " + t.getMessage()); 
		}
	}

	@SCSJSONRequest(value = "ChangeStringVarForce", 
			inputParam = {
					@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true),
					@SCSJSONParameter(value = "value", type = SCSJSONParamType.STRING, mandatory = true)
			}
			)
	public ObjectNode doChangeStringVarForce(ObjectNode req, String sourceId) {
		if (m_dpcService.isConnected() != true) {
			s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");			
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
		}
		
		String name = getStringParam("name", req);
		int status = getIntParam("status", req);
		// The value is read as a string and passed unchanged to the string overload.
		String value = getStringParam("value", req);
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
		try {
			name = m_notifManager.convertEqpIdFromRemoteId(name);
			int operationResult = m_dpcService.changeVarForce(name, status, value, sourceId);
			if (operationResult != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeStringVarForce FAILURE: error when calling SCS server");				
			}
			resp.put("operationResult", operationResult);
			
			return resp;
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeStringVarForce FAILURE: error when calling DpcEqpServer: " + t.getMessage()); 
		}
	}


	@SCSJSONRequest(value = "ChangeVarStatus", 
			inputParam = {
					@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true)
			}
			)
	public ObjectNode doChangeVarStatus(ObjectNode req, String sourceId) {
		if (m_dpcService.isConnected() != true) {
			s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");			
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
		}
		
		String name = getStringParam("name", req);
		int status = getIntParam("status", req);
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
		try {
			name = m_notifManager.convertEqpIdFromRemoteId(name);
			// Only the status changes here, with no value involved, and the call is tagged with
			// the caller's sourceId.
			int operationResult = m_dpcService.changeVarStatus(name, status, sourceId);
			if (operationResult != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeVarStatus FAILURE: error when calling SCS server");				
			}
			resp.put("operationResult", operationResult);
			
			return resp;
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeVarStatus FAILURE: error when calling DpcEqpServer: " + t.getMessage()); 
		}
	}

	@SCSJSONRequest(value = "ChangeEqpStatus", 
			inputParam = {
					@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true)
			}
			)
	public ObjectNode doChangeEqpStatus(ObjectNode req, String sourceId) {
		if (m_dpcService.isConnected() != true) {
			s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");			
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
		}
		
		String name = getStringParam("name", req);
		int status = getIntParam("status", req);
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
		try {
			name = m_notifManager.convertEqpIdFromRemoteId(name);
			// The same status pattern is applied at equipment level rather than to a single
			// variable.
			int operationResult = m_dpcService.changeEqpStatus(name, status, sourceId);
			if (operationResult != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeEqpStatus FAILURE: error when calling SCS server");				
			}
			resp.put("operationResult", operationResult);
			
			return resp;
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeEqpStatus FAILURE: error when calling DpcEqpServer: " + t.getMessage()); 
		}
	}

    @SCSJSONRequest(value = "ChangeEqpTag",
            inputParam = {
            		@SCSJSONParameter(value = "name", type = SCSJSONParamType.STRING, mandatory = true),
                    @SCSJSONParameter(value = "status", type = SCSJSONParamType.NUMBER, mandatory = true, description = "0: tag1 and tag2, 1: tag1, 2: tag2, 3: no tag"),
                    @SCSJSONParameter(value = "taggingLabel1", type = SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
                    @SCSJSONParameter(value = "taggingLabel2", type = SCSJSONParamType.STRING, mandatory = false, defaultValue = "")
            }
            )
    public ObjectNode doChangeEqpTag(ObjectNode req, String sourceId) {
        if (m_dpcService.isConnected() != true) {
            s_logger.error("DpcComponent FAILURE: no connection to DpcEqpServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "DpcComponent FAILURE: no connection to DpcEqpServer");
        }

        String name = getStringParam("name", req);
        // Per the annotation, status 0 means both tags, 1 means tag1, 2 means tag2 and 3 means no
        // tag. No range check happens here, so any number is passed to the server unchanged.
        int status = getIntParam("status", req);
        // Both labels default to empty strings and are always sent, even when the status leaves
        // one or both unused.
        String taggingLabel1 = getStringParam("taggingLabel1", req);
        String taggingLabel2 = getStringParam("taggingLabel2", req);
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        try {
        	name = m_notifManager.convertEqpIdFromRemoteId(name);
            // The converted name, the status and both labels go in one call; as in the other
            // handlers, a nonzero result yields an error without its code.
            int operationResult = m_dpcService.changeEqpTag(name, status, taggingLabel1,taggingLabel2, sourceId);
            if (operationResult != 0) {
                return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeEqpTag FAILURE: error when calling SCS server");
            }
            resp.put("operationResult", operationResult);

            return resp;
        } catch (Throwable t) {
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DpcComponent:doChangeEqpTag FAILURE: error when calling DpcEqpServer: " + t.getMessage());
        }
    }

	
}
