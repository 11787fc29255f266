package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.DacEIV;
import com.galtador.scadasoft.datatypes.DacEOV;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IDacSimListener;
import com.galtador.scadasoft.services.proxy.ScsDacSimServicesProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DacSimComponent is an example of {@link AbstractJSComponent}
 * that serves as a RTD connector in simulation mode through DacComSim.
 */
public class DacSimComponent extends AbstractJSComponent implements IJSNotifier, IDacSimListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(DacSimComponent.class);
	
	private ScsDacSimServicesProxy m_dacsimService = null;
	private String m_correlationId = null;	
	private boolean m_isFirstNotif = true;
	private String m_callback = "";
	
	/**
	 * Init the component.
	 */
	@Override
	public void doComponentInit() {
		// The remote environment name comes from a system property and defaults to "SRV1".
		String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
		
		m_dacsimService = new ScsDacSimServicesProxy(remoteEnv, "DacCom_sim");			
		// Registering this component as the listener routes DacComSim pushes to
		// handleDacSimNotification.
		m_dacsimService.setListener(this);	
	}
	
	/**
	 * Return the JSON component name.
	 * @return the JSON component name.
	 */
	@Override
	public String getName() {
		return "DacSimComponent";
	}

	/**
	 * Return the JSON component description.
	 * @return the JSON component description.
	 */
	@Override
	public String getDescription() {
		return "Use this component to communicate with dacomsim.";
	}
	
	/**
	 * This method supports the ReadExtVar JSON service declared as follow:
	 * 
	 * Request:
	 * {
	 *   "Component": "DacSimComponent",
	 *   "Request":"ReadExtVar",
	 *   "Name":"DCS-node1-mds99",
	 *   "Parameters":{
	 *     "varspec":"node:001;class:101;dp:48"
	 *   }
	 * }
	 * 
	 * Response:
	 * {
	 *   "errorCode":0,
	 *   "request":"ReadExtVar",
	 *   "response":{
	 *      "eovlst":[{
	 *        "name":"node:001;class:101;dp:48",
	 *        "value":23
	 *       }]
	 *     }
	 *  }
	 * @param req JSON request
	 * @param sourceId TCP source identifier
	 * @return JSON response.
	 */
	@SCSJSONRequest(value="ReadExtVar", 
			inputParam=
				{@SCSJSONParameter(value="varspec", type=SCSJSONParameter.SCSJSONParamType.STRING, defaultValue="*", mandatory=false)
			},
			outputParam=
				{@SCSJSONParameter(value="eivList", type=SCSJSONParameter.SCSJSONParamType.ARRAY), 
				 @SCSJSONParameter(value="eovList", type=SCSJSONParameter.SCSJSONParamType.ARRAY)
			}
	)
	public ObjectNode doReadExtVar(ObjectNode req, String sourceId) {
		// Each request checks the connection first and fails fast without touching the service.
		if( !m_dacsimService.isConnected()) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");	
		}
		
		// read parameters
		String varspec = getStringParam("varspec", req);

		// Throwable is caught so that any failure in the service call or JSON building becomes an
		// error object instead of escaping to the component manager.
		try {
			// build response
	        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
	        List<DacEIV> eivList = new ArrayList<DacEIV>();
	        List<DacEOV> eovList = new ArrayList<DacEOV>();
	        
			int ret = m_dacsimService.readExtVar(varspec, eivList, eovList);
			if(ret == 0) {
				// An empty list omits its key entirely, so a match with no values returns an empty
				// response object.
				if (eivList.size() > 0) {
					ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
					for (DacEIV eiv : eivList) {
						ObjectNode jseiv = JSComponentMgr.s_json_factory.objectNode();
						jseiv.put("name", eiv.getName());
						// type 1: integer, type 2: floating point, otherwise string
						if (eiv.getScsData().getType() == ScsData.INT)
							jseiv.put("value", eiv.getScsData().getIntValue());
						else if (eiv.getScsData().getType() == ScsData.FLOAT)
							jseiv.put("value", eiv.getScsData().getFloatValue());
						else
							jseiv.put("value", eiv.getScsData().getStringValue());
						anode.add(jseiv);
					}
					resp.set("eivlst", anode);
				}
				
				if (eovList.size() > 0) {
					ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
					for (DacEOV eov : eovList) {
						ObjectNode jseov = JSComponentMgr.s_json_factory.objectNode();
						jseov.put("name", eov.getName());
						if (eov.getScsData().getType() == ScsData.INT)
							jseov.put("value", eov.getScsData().getIntValue());
						else if (eov.getScsData().getType() == ScsData.FLOAT)
							jseov.put("value", eov.getScsData().getFloatValue());
						else
							jseov.put("value", eov.getScsData().getStringValue());
						anode.add(jseov);
					}
					resp.set("eovlst", anode);
				}

				return resp;
			}
			// A nonzero service return code is not an exception; it is reported as an unknown
			// server error with the code in the message.
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doReadExtVar FAILURE: error when calling DacComSim. ErrCode: " + ret);
		}
		catch(Throwable t) {	
			LOGGER.error("DacSimComponent doReadExtVar FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doReadExtVar FAILURE: error when calling DacComSim: " + t.getMessage());
		}
	}
	
	/**
	 * This method supports the WriteExtVar JSON service declared as follow:
	 * 
	 * Request:
	 * {
	 *   "Component": "DacSimComponent",
	 *   "Request":"WriteExtVar",
	 *   "Name":"DCS-node1-mds99",
	 *   "Parameters":{
	 *      "eivList":[{
	 *      	"name":"node:001;class:101;dp:48",
	 *      	"value":100
	 *       }],
	 *     }
	 * }
	 *  
	 * Response:
	 * {
	 *   "errorCode":0,
	 *   "request":"WriteExtVar",
	 *   "response":{}
	 * }
	 * @param req JSON request
	 * @param sourceId TCP source identifier
	 * @return JSON response.
	 */
	@SCSJSONRequest(value="WriteExtVar", 
			inputParam=
				{@SCSJSONParameter(value="eivList", type=SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory=true) 
			}
	)
	public ObjectNode doWriteExtVar(ObjectNode req, String sourceId) {
		if( !m_dacsimService.isConnected()) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");	
		}
		
		// read parameters
		ArrayNode eivArray = getArrayParam("eivList", req);

		try {
			// build response
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			Date now = new Date();
			
			// copy the EIVs from the message to a list
			List<DacEIV> eivList = new ArrayList<DacEIV>();
			for(JsonNode jsev : eivArray) {
				// Entries lacking name or value are skipped with a warning while the rest are
				// still written. If all are skipped, an empty list is still passed to writeExtVar.
				if (jsev.get("name") != null && jsev.get("value") != null) {
					String name = jsev.get("name").asText();
					JsonNode n = jsev.get("value");
					
					DacEIV eiv = null;
					// isInt() is true only for integers that fit in an int. A larger integer such
					// as 5000000000 is neither int nor floating point, so it is stored as text, as
					// are booleans and strings.
					if (n.isInt() )
						eiv = new DacEIV(name, new ScsIntData("",n.asInt()));
					else {
						// The double is narrowed to float, so for example 0.1 is sent as the
						// nearest float, about 0.100000001.
						if (n.isFloat() || n.isFloatingPointNumber())
							eiv = new DacEIV(name, new ScsFloatData("",(float)n.asDouble()));
						else
							eiv = new DacEIV(name, new ScsByteData("",n.asText()));
					}
					
					// A missing validity defaults to 1.
					if (jsev.get("validity") != null)
						eiv.setValidity((short)jsev.get("validity").asInt());
					else 
						eiv.setValidity((short) 1);
					// A missing ts defaults to the request time. "now" is taken once, so all
					// entries without ts in one request share the same timestamp.
					if (jsev.get("ts") != null)
						eiv.setMilliSec(jsev.get("ts").asLong());
					else 
						eiv.setMilliSec(now.getTime());
					
					eivList.add(eiv);
				}
				else
					LOGGER.warn("doWriteExtVar skip unparsable node: {}", jsev.toString());
			}
			
			int ret = m_dacsimService.writeExtVar(eivList);
			if(ret == 0) {				
				return resp;
			}
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim. ErrCode: " + ret);
		}
		catch(Throwable t) {	
			LOGGER.error("DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim: " + t.getMessage());
		}
	}
	
	/**
	 * This method supports the SubscribeEOV JSON service declared as follow:
	 * 
	 * Request:
	 * {
	 *   "Component": "DacSimComponent",
	 *   "Request":"SubscribeEOV",
	 *   "Name":"DCS-node1-mds99",
	 *   "Parameters":{
	 *     "varSpec":"node:001;class:101;dp:48"
	 *     ...
	 *   }
	 * }
	 * 
	 * Response:
	 * {
	 *      "subUUID": "88eb34ba-5ccc-40e0-b2c9-dfa19d875c74"
	 *   }
	 * 
	 * The server will then send the notified information to the socket published
	 * (or to the callback URL, if given), using the following format:
	 * 
	 * {
	 *   "errorCode":0,
	 *   "request":"SubscribeEOV",
	 *   "response":{
	 *   	"subUUID":"88eb34ba-5ccc-40e0-b2c9-dfa19d875c74",
	 *      "eovList":[{
	 *        "name":"node:001;class:101;dp:48",
	 *        "value":23
	 *       }]
	 *     }
	 *  }
	 * @param req JSON request
	 * @param sourceId TCP source identifier
	 * @return JSON response.
	 */
	@SCSJSONRequest(value="SubscribeEOV", 
			longRunning=true,  // This method is asynchronous
			inputParam=
				{@SCSJSONParameter(value="varSpec", type=SCSJSONParameter.SCSJSONParamType.STRING, defaultValue="*", mandatory=false),
				 @SCSJSONParameter(value="callback", type=SCSJSONParameter.SCSJSONParamType.STRING, defaultValue="", mandatory=false)
		}
	)
	public ObjectNode doSubscribeEOV(ObjectNode req, String sourceId) {
		if( !m_dacsimService.isConnected()) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");	
		}
		
		// retrieve parameters spec
		String varSpec = getStringParam("varSpec", req);
		String callback = getStringParam("callback", req);
		// The callback is checked before any state changes, so a rejected request leaves the
		// previous callback and correlation id untouched.
		if (!"".equals(callback) && !JSComponentMgr.isCallbackAllowed(callback))
			return buildErrorObject(c_BAD_PARAM_ERROR, "DacSimComponent doSubscribeEOV FAILURE: callback not allowed: " + callback);
		// Each subscribe replaces the callback for all notifications, including those from earlier
		// subscriptions. An empty string switches delivery back to WebSocket.
		m_callback = callback;
		// The correlation id is taken from the first subscribing request only and kept until
		// stop(). Later SubscribeEOV calls reuse it, so every subscription on this component
		// reports under one subUUID.
		if (m_correlationId == null)
			m_correlationId = getUUID(req);
		
		try {
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			int ret = m_dacsimService.subscribeEOV(varSpec);
			if(ret == 0) {
				resp.put("subUUID", m_correlationId);
				return resp;
			}
			else
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim. ErrCode: " + ret);
			
		}
		catch(Throwable t) {	
			LOGGER.error("DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim: " + t.getMessage());
		}

	}

	/**
	 * This method supports the UnSubscribeEOV JSON service declared as follow:
	 * 
	 * Request:
	 * {
	 *   "Component": "DacSimComponent",
	 *   "Request":"UnSubscribeEOV",
	 *   "Name":"DCS-node1-mds99",
	 *   "Parameters":{
	 *     "varSpec":"node:001;class:101;dp:45"
	 *     ...
	 *   }
	 * }
	 * 
	 * Response:
	 * {
	 *   "errorCode":0,
	 *   "request":"UnSubscribeEOV",
	 *   "response":{}
	 *  }
	 * 
	 * @param req JSON request
	 * @param sourceId TCP source identifier
	 * @return JSON response.
	 */
	@SCSJSONRequest(value="UnSubscribeEOV", 
			inputParam=
				{ @SCSJSONParameter(value="varSpec", type=SCSJSONParameter.SCSJSONParamType.STRING, defaultValue="*", mandatory=false)
			}
	)
	public ObjectNode doUnSubscribeEOV(ObjectNode req, String sourceId) {
		if( !m_dacsimService.isConnected()) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");	
		}
		
		// retrieve parameters spec
		String varSpec = getStringParam("varSpec", req);
		
		try {
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			int ret = m_dacsimService.unSubscribeEOV(varSpec);
			
			// A "*" unsubscribe ends the long operation before the return code is checked, so
			// local state is cleared even when DacComSim reports an error.
			if ("*".equals(varSpec))
				stop();
			if(ret == 0)
				return resp;
			else
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim. ErrCode: " + ret);
		}
		catch(Throwable t) {	
			LOGGER.error("DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim: " + t.getMessage());
		}
	}	
	
	/**
	 * Handle notification from Dacom simulation and send it back to the 
	 * browser through WebSocket, or to the HTTP callback if one was given.
	 * @param eovList value from DacEOV
	 * @return 0
	 */
	@Override
	public int handleDacSimNotification(List<DacEOV> eovList) {
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
		ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
		ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
		
		// fill with EOVs
		for (DacEOV eov : eovList) {
			ObjectNode jseov = JSComponentMgr.s_json_factory.objectNode();
			jseov.put("name", eov.getName());
			if (eov.getScsData().getType() == ScsData.INT)
				jseov.put("value", eov.getScsData().getIntValue());
			else if (eov.getScsData().getType() == ScsData.FLOAT)
				jseov.put("value", eov.getScsData().getFloatValue());
			else
				jseov.put("value", eov.getScsData().getStringValue());
			anode.add(jseov);
		}

		// build the JSON response
		objNode.put("subUUID", m_correlationId);
		objNode.set("eovList", anode);	
		// Notifications carry errorCode 0 and request "SubscribeEOV" so the client can match them
		// to the subscription that produced them.
		resp.put("errorCode", 0);
		resp.put("request", "SubscribeEOV");
		resp.set("response", objNode);
		
		if ("".equals(m_callback)) {
			
			// send data notification normal scenario via WebSocket
			if(m_isFirstNotif) {
				// The first notification of a subscription must be an insert so the long operation
				// is created; later ones are updates to it. stop() resets the flag so the next
				// subscription starts with an insert again.
				m_notifManager.sendLongOperationInsert(m_correlationId, "DacSimComponent", resp);
				m_isFirstNotif = false;
			}
			else { // send update
				m_notifManager.sendLongOperationUpdate(m_correlationId, "DacSimComponent", resp);
			}
		} 
		else {
			// HTTP callback scenario
			try {
				// Failures on the callback path are only logged. The method still returns 0, and
				// the notification is dropped.
				URL url = new URL(m_callback);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");					
				conn.setRequestProperty("Content-Type", "application/json");

				String input = resp.toString();
				// The body is encoded with the platform default charset.
				try (OutputStream os = conn.getOutputStream()) {
					os.write(input.getBytes());
				}

				// Only 201 Created counts as success. Any other status, including 200, is logged
				// as a warning, and the notification is not retried.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {                     
					LOGGER.warn("Error calling {}: {}", m_callback, conn.getResponseCode());
				}

				// The connection is released only after the response code has been read, since
				// reading it completes the request.
				conn.disconnect();

			} catch (MalformedURLException e) {
				LOGGER.warn("Invalid URL: '{}'", m_callback);

			} catch (IOException e) {
				LOGGER.warn("IOError calling {}:{}", m_callback, e.getMessage());

			} catch (Exception e) {
				LOGGER.warn("Error calling {}:{}", m_callback, e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * This acts only while a subscription id exists. It clears the id, the callback and the
	 * first-notification flag together, so the next subscribe takes a fresh id from its request.
	 */
	@Override
	public void stop() {
		if(m_correlationId != null) {
			m_notifManager.stopLongOperation(m_correlationId);
			m_isFirstNotif = true;
			m_correlationId = null;
			m_callback = "";
		}
	}
}
