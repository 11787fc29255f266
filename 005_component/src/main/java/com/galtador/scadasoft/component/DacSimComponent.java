/*
 * Connects web-client JSON requests to a remote simulation service through a services proxy. It
 * reads and writes external input and output variables and lets clients subscribe to
 * output-variable changes. Each request handler checks the proxy connection, converts between JSON
 * nodes and typed variable lists, and turns a nonzero return code or any thrown error into an
 * error object. The subscription handler stores a correlation id and an optional callback URL in
 * fields that the notification handler and stop() also use. Notifications then go either to the
 * notification manager as a long operation or to the callback as an HTTP POST.
 */
package com.galtador.scadasoft.component;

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
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter.SCSJSONParamType;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IDacSimListener;
import com.galtador.scadasoft.services.proxy.ScsDacSimServicesProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class DacSimComponent extends AbstractJSComponent implements IJSNotifier,
IDacSimListener {

	private final static Logger LOGGER = LoggerFactory.getLogger(DacSimComponent.class);
	
	/**
	 * Created by doComponentInit and null until then, so every handler depends on init having run
	 * first because each one calls isConnected on it straight away.
	 */
	private ScsDacSimServicesProxy m_dacsimService = null;
	/**
	 * Correlation id of the active subscription. The first SubscribeEOV sets it, later ones keep
	 * it, and only stop() clears it, so repeated subscriptions share one long-operation id.
	 */
	private String m_correlationId = null;
	/**
	 * Chooses between a long-operation insert and an update for the next notification; stop() sets
	 * it back to true.
	 */
	private boolean m_isFirstNotif = true;
	/**
	 * Empty means notifications go through the notification manager; otherwise it holds the URL
	 * they are POSTed to. Every SubscribeEOV overwrites it, even with an empty string.
	 */
	private String m_callback = "";
	
	public void doComponentInit(){
		// The remote environment name comes from a system property and falls back to "SRV1" when
		// it is unset.
		String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
		m_dacsimService = new ScsDacSimServicesProxy(remoteEnv, "DacCom_sim");

		// Set the DacSimListener
		m_dacsimService.setListener(this);

	}
	
	public String getName() {
		return "DacSimComponent";
	}

	public String getDescription() {
		return "Use this component to communicate with dacomsim.";
	}

	@SCSJSONRequest(value = "ReadExtVar", 
			inputParam = {
					@SCSJSONParameter(value = "varspec", type = SCSJSONParamType.STRING, mandatory = false, defaultValue="*")
	        },
	        outputParam = {
	        		@SCSJSONParameter(value = "eivlst", type = SCSJSONParamType.ARRAY),
	        		@SCSJSONParameter(value = "eovlst", type = SCSJSONParamType.ARRAY)
	        }
			)
	public ObjectNode doReadExtVar(ObjectNode req, String sourceId) {
		if (m_dacsimService.isConnected() != true) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");

			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");
		}
		
		String varspec = getStringParam("varspec", req);

		try {
			// Create the response to the web browser
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
			
			List<DacEIV> eivList = new ArrayList<DacEIV>();
	        List<DacEOV> eovList = new ArrayList<DacEOV>();

			// The proxy fills both lists in place, and a return value of 0 means success.
			int ret = m_dacsimService.readExtVar(varspec, eivList, eovList);
			if (ret == 0) {
				// An empty list leaves its key out of the response, so a successful read that
				// matches nothing returns an empty object.
				if (eivList.size() > 0) {
					ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
					for (DacEIV eiv : eivList) {
						ObjectNode jseiv = JSComponentMgr.s_json_factory.objectNode();
						jseiv.put("name", eiv.getName());
						// The JSON type of "value" follows the ScsData type: INT gives an integer,
						// FLOAT gives a number, and any other type is sent as its string value.
						if (eiv.getScsData().getType() == ScsData.INT) {
							jseiv.put("value", eiv.getScsData().getIntValue());
						} else if (eiv.getScsData().getType() == ScsData.FLOAT) {
							jseiv.put("value", eiv.getScsData().getFloatValue());
						} else {
							jseiv.put("value", eiv.getScsData().getStringValue());
						}
						anode.add(jseiv);
					}

					resp.set("eivlst", anode);
				}
				if (eovList.size() > 0) {
					ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
					for (DacEOV eov : eovList) {
						ObjectNode jseov = JSComponentMgr.s_json_factory.objectNode();
						jseov.put("name", eov.getName());
						if (eov.getScsData().getType() == ScsData.INT) {
							jseov.put("value", eov.getScsData().getIntValue());
						} else if (eov.getScsData().getType() == ScsData.FLOAT) {
							jseov.put("value", eov.getScsData().getFloatValue());
						} else {
							jseov.put("value", eov.getScsData().getStringValue());
						}
						anode.add(jseov);
					}

					resp.set("eovlst", anode);
				}								
			} else {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doReadExtVar FAILURE: error when calling DacComSim. ErrCode: " + ret);				
			}
			
			return resp;
		} catch (Throwable t) {
			LOGGER.error("DacSimComponent doReadExtVar FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doReadExtVar FAILURE: error when calling DacComSim: " + t.getMessage()); 
		}
	}

	@SCSJSONRequest(value = "WriteExtVar", 
			inputParam = {
					@SCSJSONParameter(value = "eivList", type = SCSJSONParamType.ARRAY, mandatory = true)
	        }
			)
	public ObjectNode doWriteExtVar(ObjectNode req, String sourceId) {
		if (m_dacsimService.isConnected() != true) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");

			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");
		}
		
		ArrayNode eivArray = getArrayParam("eivList", req);

		try {
			// Create the response to the web browser
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
			
			// The time is captured once, so every entry without "ts" gets the same millisecond
			// timestamp.
			Date now = new Date();			
			List<DacEIV> eivList = new ArrayList<DacEIV>();
			for (JsonNode jsev : eivArray) {
				// An entry without both "name" and "value" is logged and skipped, and the
				// remaining entries are still written.
				if ((jsev.get("name") != null) && (jsev.get("value") != null)) {
					String name = jsev.get("name").asText();
					
					DacEIV eiv = null;
			        JsonNode n = jsev.get("value");
			        // The variable type is inferred from the JSON node. 7 becomes int data, and
			        // 1.5 becomes float data narrowed from double. Anything else is stored as text
			        // through asText: 5000000000 is neither an int nor a floating-point node, so
			        // it is stored as the text "5000000000", and the same happens to strings and
			        // booleans.
			        if (n.isInt()) {
			        	eiv = new DacEIV(name, new ScsIntData("", n.asInt()));
			        } else if (n.isFloat() || n.isFloatingPointNumber() ) {
			        	eiv = new DacEIV(name, new ScsFloatData("", (float)n.asDouble()));
			        } else {
			        	eiv = new DacEIV(name, new ScsByteData("", n.asText()));
			        }
					// Validity defaults to DacEIV.VALID. A supplied value is cast to short, so
					// 70000 becomes 4464.
					if (jsev.get("validity") != null) {
						eiv.setValidity((short) jsev.get("validity").asInt());
					} else {
						eiv.setValidity(DacEIV.VALID);
					}
			        // "ts" is read as milliseconds; without it the request time is used.
			        if (jsev.get("ts") != null) {
			        	eiv.setMilliSec(jsev.get("ts").asLong());
			        } else {
			        	eiv.setMilliSec(now.getTime());
			        }
			        
			        eivList.add(eiv);
		        } else {
		        	LOGGER.warn("doWriteExtVar skip unparsable node: {}", jsev.toString());
		        }
			}

			// All parsed entries go out in one call, and an empty list is still sent. On success
			// the response is an empty object.
			int ret = m_dacsimService.writeExtVar(eivList);
			if (ret != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim. ErrCode: " + ret);				
			}
			
			return resp;
		} catch (Throwable t) {
			LOGGER.error("DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doWriteExtVar FAILURE: error when calling DacComSim: " + t.getMessage()); 
		}
	}

	@SCSJSONRequest(value = "SubscribeEOV",
			longRunning = true,
			inputParam = {
					@SCSJSONParameter(value = "varSpec", type = SCSJSONParamType.STRING, mandatory = false, defaultValue = "*"),
					@SCSJSONParameter(value = "callback", type = SCSJSONParamType.STRING, mandatory = false, defaultValue = "")
	        })
	public ObjectNode doSubscribeEOV(ObjectNode req, String sourceId) {
		if (m_dacsimService.isConnected() != true) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");

			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");
		}
		
		String varSpec = getStringParam("varSpec", req);
		String callback = getStringParam("callback", req);
		// A non-empty callback must pass the manager's allow check, and it is rejected before any
		// field changes.
		if (!"".equals(callback) && !JSComponentMgr.isCallbackAllowed(callback)) {
			return buildErrorObject(c_BAD_PARAM_ERROR, "DacSimComponent doSubscribeEOV FAILURE: callback not allowed");
		}
		// The callback is stored before the proxy call, so it takes effect even if subscribeEOV
		// then fails.
		m_callback = callback;
		
		// An existing id is kept, so a second subscription continues under the same long
		// operation.
		if (m_correlationId == null) {
			m_correlationId = getUUID(req);
		}
		try {
			// Create the response to the web browser
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 

			int ret = m_dacsimService.subscribeEOV(varSpec);
			if (ret != 0) {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim. ErrCode: " + ret);				
			}
			
			// Clients use subUUID to match the notifications that follow to this subscription.
			resp.put("subUUID", m_correlationId);
			
			return resp;
		} catch (Throwable t) {
			LOGGER.error("DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doSubscribeEOV FAILURE: error when calling DacComSim: " + t.getMessage()); 
		}
	}

	@SCSJSONRequest(value = "UnSubscribeEOV", 
			inputParam = {
					@SCSJSONParameter(value = "varSpec", type = SCSJSONParamType.STRING, mandatory = false, defaultValue = "*")
	        }
			)
	public ObjectNode doUnSubscribeEOV(ObjectNode req, String sourceId) {
		if (m_dacsimService.isConnected() != true) {
			LOGGER.error("DacSimComponent FAILURE: no connection to DacComSim");

			return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacSimComponent FAILURE: no connection to DacComSim");
		}
		
		String varSpec = getStringParam("varSpec", req);

		try {
			// Create the response to the web browser
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 
			
			int ret = m_dacsimService.unSubscribeEOV(varSpec);
			
			// Only the "*" spec calls stop(), and it does so whatever the proxy returned. Other
			// specs leave the correlation id, callback and insert flag as they are.
			if ("*".equals(varSpec)) stop();
			
			if (ret == 0) {
				return resp;
			} else {
				return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim. ErrCode: " + ret);				
			}
			
		} catch (Throwable t) {
			LOGGER.error("DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim: {}", t.getMessage());
			LOGGER.trace("Details:", t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacSimComponent doUnSubscribeEOV FAILURE: error when calling DacComSim: " + t.getMessage()); 
		}
	}

	
	/**
	 * Called by the proxy with changed output variables. It wraps them in a message shaped like a
	 * SubscribeEOV response, with errorCode 0, the request name, and a response holding subUUID
	 * and eovList. It returns 0 whether or not delivery succeeds.
	 */
	public int handleDacSimNotification(List<DacEOV> eovList) {
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
		ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
		
		ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
		for (DacEOV eov : eovList) {
			ObjectNode jseov = JSComponentMgr.s_json_factory.objectNode();
			jseov.put("name", eov.getName());
			if (eov.getScsData().getType() == ScsData.INT) {
				jseov.put("value", eov.getScsData().getIntValue());
			} else if (eov.getScsData().getType() == ScsData.FLOAT) {
				jseov.put("value", eov.getScsData().getFloatValue());
			} else {
				jseov.put("value", eov.getScsData().getStringValue());
			}
			anode.add(jseov);
		}
		
		objNode.put("subUUID", m_correlationId);
		objNode.set("eovList", anode);
		resp.put("errorCode", 0);
		resp.put("request", "SubscribeEOV");
		
		resp.set("response", objNode);
		
		if("".equals(m_callback))
		{
			// The first notification of a subscription inserts the long operation and later ones
			// update it. stop() resets the flag, so the next subscription begins with an insert.
			if (m_isFirstNotif == true) {
				m_notifManager.sendLongOperationInsert(m_correlationId, "DacSimComponent", resp); 
				m_isFirstNotif = false;
			} else {
				m_notifManager.sendLongOperationUpdate(m_correlationId, "DacSimComponent", resp); 
			}
		}
		else
		{
			try
			{
				// A new RestTemplate is built for each notification, and the ObjectNode body is
				// serialized as JSON by its message converters.
				final RestTemplate restTemplate = new RestTemplate();
		    	//resp is a ObjectNode
		    	String ret = restTemplate.postForObject(m_callback, resp, String.class);
		    	
				LOGGER.info("DacSim client response: {}",ret);
			}
			catch (ResourceAccessException e)
			{
				// Delivery failures are only logged; the subscription fields stay unchanged, so
				// later notifications still try the same callback.
				LOGGER.info("HTTP client Error: {}", e.getMessage());
				LOGGER.info("Client is down stop subscription");
			}
			catch (HttpClientErrorException e)
			{
				LOGGER.info("HTTP client Error: {}", e.getMessage());
				LOGGER.info("Client is down stop subscription");
			}
			catch (HttpServerErrorException e)
			{
				LOGGER.info("HTTP server Error: {}", e.getMessage());
				LOGGER.info("Server is down");
			}
			catch(Exception e)
			{
				LOGGER.warn("Error calling {}:{} {}","http://127.0.0.1:12443/scs/request",e.getClass().getName(),e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Does nothing when no subscription exists. Otherwise it ends the long operation and then
	 * resets the shared fields, so the next SubscribeEOV gets a fresh id, an insert, and
	 * notification-manager delivery unless it supplies a callback.
	 */
	public void stop() {
		if (m_correlationId != null) {
			m_notifManager.stopLongOperation(m_correlationId);
			m_isFirstNotif = true;
			m_correlationId = null;
			m_callback = "";
		}
	}

}
