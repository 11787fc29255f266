package com.galtador.scadasoft.jsoncomponent;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter.SCSJSONParamType;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class utility to ease process of request dispatching, parameters transformation and help.
 * 
 */
public abstract class AbstractJSComponent implements IJSComponent {
	/** No error during processing. */
	public final static int c_OK = 0;
	/** The server is not connected. */
	public final static int c_SERVER_NOT_CONNECTED = 101;
	/** An unexpected error occure during server processing. */
	public final static int c_UNKNOWN_SERVER_ERROR = 102;
	/** Server cannot decode request field of JSON request. */
	public final static int c_CANNOT_DECODE_REQUEST = 103;
	/** The request found in field "request" of JSON is not known by the server. */
	public final static int c_UNKNOWN_REQUEST = 104;
	/** An error occurred while finding or invoking the method implementing the request. */
	public final static int c_METHOD_INVOKE_ERROR = 105;
	/** Parameters of the request do not match their declaration.*/
	public final static int c_BAD_PARAM_ERROR = 106;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJSComponent.class);
	
	/**
	 * Holds the annotation values of one declared parameter. The default stays a string and each
	 * getter converts it.
	 */
	private static class ParamDesc{
		public ParamDesc(SCSJSONParameter param){
			m_mandatory = param.mandatory();
			m_type = param.type();
			m_description = param.description();
			m_defaultValue = param.defaultValue();
		}
		boolean m_mandatory;
		SCSJSONParamType m_type;
		String m_defaultValue;
		String m_description;
	};
	/**
	 * Keyed by request name, holding the description.
	 */
	protected Map<String,String> m_JSONRequestsDesc = new HashMap<String,String>();
	/**
	 * Keyed by request name, holding the declared input parameters by name.
	 */
	protected Map<String,Map<String,ParamDesc>> m_JSONRequests = new HashMap<String,Map<String,ParamDesc>>();
	/**
	 * Keyed by request name, holding the declared output parameters by name.
	 */
	protected Map<String,Map<String,ParamDesc>> m_JSONResponse = new HashMap<String,Map<String,ParamDesc>>();
	/**
	 * Keyed by request name, holding the handler method.
	 */
	protected Map<String,Method> m_RequestsMH = new HashMap<String,Method>();
	protected volatile boolean m_initDone = false;
	
	/**
	 * Stays null until setNotifManager is called.
	 */
	protected INotifManager m_notifManager = null;
	
	@Override
	public void setNotifManager(INotifManager notifMgr) {
		m_notifManager = notifMgr;
	}
	
	/**
	 * Do the method invocation in a safe manner to return some information in case of failure.
	 * @param request String representative the request (first index of request in <i>req</i>)
	 * @param req Autonomous JSON structure which contained all information from request and response
	 * @return req updated with response or error.
	 */
	private ObjectNode dispatchRequestInternal(String request,ObjectNode req){
		if(checkParam(request,req)){
			Method m = m_RequestsMH.get(request);
			if(m != null){
				// Used when "source" is missing or is not a JSON string.
				String sourceid = "Undefined_Source";
				JsonNode sourceNode = req.get(IJSComponent.c_JSON_SOURCE_ARG);
				if((sourceNode != null) && (sourceNode.isTextual() == true)){
					sourceid = sourceNode.asText();
				}
				try {
					// The arguments match the signature enforced in doInit: the request object
					// itself and the source text.
					Object result = m.invoke(this, req,sourceid);
					// A null result leaves req as the handler left it, with no response, errorCode
					// or message added here.
					if(result == null){
						//it's ok, no result, no modification at all
						return req;
					}
					// Any errorCode and message in the handler result are moved up to the top
					// level of req, and the rest becomes "response". For example {errorCode:0,
					// message:"ok", x:1} gives response {x:1}.
					if(result instanceof ObjectNode){
						ObjectNode resultObj = (ObjectNode)result;
						if(resultObj.get("errorCode") != null){
							req.set("errorCode", resultObj.remove("errorCode"));
						}
						if(resultObj.get("message") != null){
							req.set("message", resultObj.remove("message"));
						}
						req.set("response",resultObj);
					}else{
						LOGGER.error("AbstractSCSComponent method do not return expected type");
						setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent method do not return expected type.");
					}
				} catch (IllegalArgumentException e) {
					LOGGER.error("AbstractSCSComponent IllegalArgument error: {}",e.getMessage());
					LOGGER.trace(e.getMessage(),e);
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent IllegalArgument error: "+e);
				} catch (IllegalAccessException e) {
					LOGGER.error("AbstractSCSComponent IllegalAccess error: {}",e.getMessage());
					LOGGER.trace(e.getMessage(),e);
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent IllegalAccess error: "+e);
				} catch (InvocationTargetException e) {
					LOGGER.error("AbstractSCSComponent InvocationTarget error: {}",e.getMessage());
					LOGGER.trace(e.getMessage(),e);
					// The message of the handler's own exception is appended, because the
					// wrapper's text alone would hide the cause.
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent InvocationTarget error: "+e+e.getTargetException().getMessage());
				}
			}else{
				LOGGER.error("AbstractSCSComponent cannot find java method that implement '"+request+"'");
				setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent cannot find java method that implement '"+request+"'");
			}
		}else{
			setError(req, c_BAD_PARAM_ERROR, "AbstractSCSComponent bad parameters '"+request+"'");
		}
		return req;
	}
	
	/**
	 * Do the method associated to the request.
	 * If c_JSON_REQUEST_ARG is missing or the request is unknown, the response holds the list of known requests
	 * and an error is set.
	 * @param req JSON object describing the request and response.
	 * @return JSON object describing the request and response.
	 */
	@Override
	public ObjectNode doRequest(ObjectNode req) {
		LOGGER.debug(getName()+" doRequest IN:"+req.toString());
		//Lazy initialization of the request handlers
		if(m_initDone == false){
			doInit();
		}
		JsonNode rn = req.get(c_JSON_REQUEST_ARG);
		// A missing or non-text "request" field is answered with the list of known request names
		// and c_CANNOT_DECODE_REQUEST.
		if((rn == null) || (rn.isTextual() == false)){
			//the requestfield do not exist or is not a text
			//regenerate the response indicated error
			//and provided the list of known requests.
			ArrayNode requests = JSComponentMgr.s_json_factory.arrayNode();
			for(String r:m_JSONRequests.keySet()){
				requests.add(r);
			}
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.set("requests",requests);
			req.set(IJSComponent.c_JSON_RESPONSE_ARG,resp);
			req.put(c_JSON_ERRORCODE_ARG, c_CANNOT_DECODE_REQUEST);
			req.put(c_JSON_MESSAGE_ARG, getName()+" FAILURE: cannot decode request field");
			LOGGER.debug(getName()+" doRequest OUT:"+req.toString());
			return req;
		}
		String requestName = rn.asText();
		// Known names are those registered by doInit. An unknown name gets the same list with
		// c_UNKNOWN_REQUEST.
		if(m_JSONRequests.keySet().contains(requestName) == false){
			//the requestName is unknown let request field
			//and regenerate the response indicated error
			ArrayNode requests = JSComponentMgr.s_json_factory.arrayNode();
			for(String r:m_JSONRequests.keySet()){
				requests.add(r);
			}
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.set("requests",requests);
			req.set(IJSComponent.c_JSON_RESPONSE_ARG,resp);
			req.put(c_JSON_ERRORCODE_ARG, c_UNKNOWN_REQUEST);
			req.put(c_JSON_MESSAGE_ARG, getName()+" FAILURE: unknown request '"+requestName+"'");
			LOGGER.debug(getName()+" doRequest OUT:"+req.toString());
			return req;
		}
		//Dispatch requests
		req = dispatchRequestInternal(requestName,req);
		LOGGER.debug(getName()+" doRequest OUT:"+req.toString());
		return req;
	}
	
	/**
	 * Public method which can be called to get help for a specific method.
	 * @param requestid unique identifier for the method to describe 
	 * @return JSON description for the request.
	 */
	@Override
	public ObjectNode requestHelp(String requestid){
		LOGGER.debug(getName()+" requestHelp IN: "+requestid);
		//Lazy initialization of the request handlers
		if(m_initDone == false){
			doInit();
		}
		ObjectNode req = JSComponentMgr.s_json_factory.objectNode();
		// Request help is built the same way as the help sent back on a parameter error. An
		// unknown request gets a help with no description and no parameters.
		buildParamError(req,m_JSONRequestsDesc.get(requestid), m_JSONRequests.getOrDefault(requestid, new HashMap<>()), m_JSONResponse.getOrDefault(requestid, new HashMap<>()));
		LOGGER.debug(getName()+" requestHelp OUT: "+requestid);
		return req;
	}
	
    /**
     * Registers handlers from methods declared directly on the concrete class only, since
     * getDeclaredMethods skips inherited ones. doComponentInit runs after every handler is
     * registered and before m_initDone is set.
     */
    private synchronized void doInit(){
    	// Another thread may have finished the init while this one waited for the lock.
    	if(m_initDone){
    		return;
    	}
		//Process all methods annotated with SCSJSONRequest
    	for(Method m:this.getClass().getDeclaredMethods()){
    		SCSJSONRequest requestAnnotation = m.getAnnotation(SCSJSONRequest.class);
    		if(requestAnnotation != null){
    			//check the signature of this function
    			boolean isOk = true;
    			Type pType[] = m.getGenericParameterTypes();
    			// A handler must be exactly ObjectNode name(ObjectNode req, String source). Any
    			// other signature is logged and not registered, so its request name stays unknown
    			// to doRequest.
    			if(m.getGenericReturnType() != ObjectNode.class){
    				isOk = false;
    			}
    			if(pType.length != 2){
    				isOk = false;
    			}else{
    				if(pType[0] != ObjectNode.class)
    					isOk = false;
    				if(pType[1] != String.class)
    					isOk = false;
    			}
    			if(isOk){
    				// The four maps share the annotation value as key. A second method with the
    				// same value replaces the first in all four maps.
    				m_RequestsMH.put(requestAnnotation.value(), m);
    				m_JSONRequestsDesc.put(requestAnnotation.value(), requestAnnotation.description());
    				Map<String,ParamDesc> paramList = new HashMap<String, ParamDesc>();
    				for(SCSJSONParameter param:requestAnnotation.inputParam()){
    					ParamDesc pdesc = new ParamDesc(param);
    					paramList.put(param.value(), pdesc);
    				}
    				m_JSONRequests.put(requestAnnotation.value(),paramList);
    				Map<String,ParamDesc> respList = new HashMap<String, ParamDesc>();
    				for(SCSJSONParameter param:requestAnnotation.outputParam()){
    					ParamDesc pdesc = new ParamDesc(param);
    					respList.put(param.value(), pdesc);
    				}
    				m_JSONResponse.put(requestAnnotation.value(), respList);
    			}else{
    				LOGGER.error("AbstractSCSComponent bad signature for request processing method: "+m.getName());
    			}
    		}
    	}
    	//Call init specific to component.
    	doComponentInit();
    	m_initDone = true;
    }
    
    /**
     * Allow to execute some code before any requests are invoked.
     */
    protected abstract void doComponentInit();
    
	/**
	 * Check that all parameters exist and that type is correctly described.
	 * If parameter is mandatory and not set in req then req is updated with error and help to understand the generated error.
	 * If parameter has correct values, req object is not modified.
	 * @param requestName request associated to this JSON request.
	 * @param req current JSON describing the request and holding place for response.
	 * @return true if parameters respect user defined constraints.
	 */
	public boolean checkParam(String requestName,ObjectNode req){
		boolean isOk = true;
		ObjectNode paramObj = null;
		JsonNode paramsNode = req.get(c_JSON_REQUEST_PARAM_ARG);
		if(paramsNode != null){
			if(paramsNode.isObject()){
				paramObj = (ObjectNode)paramsNode;
			}
		}
		Map<String, ParamDesc> paramDef = m_JSONRequests.get(requestName);
		// A missing or non-object "parameters" field is treated like an empty one. With no
		// declared parameters either, there is nothing to check.
		if((paramObj == null) && (paramDef.size() == 0)){
			//fast return if not parameter for that request
			return true;
		}
		if(isOk){
			// Only declared parameters are checked; extra fields in "parameters" are ignored. The
			// loop stops at the first failure.
			Iterator<Map.Entry<String, ParamDesc>> iterator =  paramDef.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, ParamDesc> entry = iterator.next();
				JsonNode valueNode = null;
				if(paramObj != null){
					valueNode = paramObj.get(entry.getKey());
				}
				if((valueNode == null) && (entry.getValue().m_mandatory == true)){
					isOk = false;
				}
				if(valueNode != null){
					if(entry.getValue().m_type==SCSJSONParamType.STRING){
						// Any scalar passes, including numbers, booleans and JSON null.
						// getStringParam renders them as text.
						isOk = valueNode.isValueNode();
					}else if(entry.getValue().m_type==SCSJSONParamType.BOOLEAN){
						// Numbers are accepted because getBoolParam reads a non-zero number as
						// true.
						isOk = valueNode.isBoolean() || valueNode.isNumber();
					}else if(entry.getValue().m_type==SCSJSONParamType.NUMBER){
						isOk = valueNode.isNumber();
					}else if(entry.getValue().m_type==SCSJSONParamType.OBJECT){
						isOk = valueNode.isObject();
					}else if(entry.getValue().m_type==SCSJSONParamType.ARRAY){
						// Any type passes because getArrayParam wraps a non-array value into a
						// one-element array.
						isOk = true;
					}else if(entry.getValue().m_type==SCSJSONParamType.ISO8601){
						// Numbers are accepted because getDateParam falls back to reading a number
						// as epoch milliseconds.
						isOk = valueNode.isTextual() || valueNode.isNumber();
					}else if(entry.getValue().m_type==SCSJSONParamType.BASE64){
						isOk = valueNode.isTextual();
					}
				}
				if(isOk == false){
					break;
				}
			}
		}
		// On failure the response is replaced by the request help. The caller, not this method,
		// sets errorCode.
		if(isOk == false){
			//the set of parameters sent do not respect the definition. Update response with help.
			buildParamError(req,m_JSONRequestsDesc.get(requestName), paramDef, m_JSONResponse.get(requestName));
		}
		return isOk;
	}
	
	/**
	 * Builds {desc, requestParameter:{name:{desc,isMandatory,defaultValue,type}},
	 * responseParameter:{...}} and puts it into "response", replacing any earlier response.
	 */
	private void buildParamError(ObjectNode req, String desc,Map<String,ParamDesc> paramDef,Map<String, ParamDesc> responseDef){
		ObjectNode requestsParam = JSComponentMgr.s_json_factory.objectNode();
		for(Map.Entry<String, ParamDesc> e:paramDef.entrySet()){
			ObjectNode p = JSComponentMgr.s_json_factory.objectNode();
			p.put("desc", e.getValue().m_description);
			p.put("isMandatory", e.getValue().m_mandatory);
			p.put("defaultValue",e.getValue().m_defaultValue);
			p.put("type", e.getValue().m_type.toString());
			requestsParam.set(e.getKey(),p);
		}
		ObjectNode responseParam = JSComponentMgr.s_json_factory.objectNode();
		for(Map.Entry<String, ParamDesc> e:responseDef.entrySet()){
			ObjectNode p = JSComponentMgr.s_json_factory.objectNode();
			p.put("desc", e.getValue().m_description);
			p.put("isMandatory", e.getValue().m_mandatory);
			p.put("defaultValue",e.getValue().m_defaultValue);
			p.put("type", e.getValue().m_type.toString());
			responseParam.set(e.getKey(),p);
		}
		ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
		resp.put("desc",desc);
		resp.set("requestParameter",requestsParam);
		resp.set("responseParameter", responseParam);
		req.set(IJSComponent.c_JSON_RESPONSE_ARG,resp);

	}

	/**
	 * Internal method used to access JSON node for parameter.
	 * @param pname Parameter's name.
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return Parameter's JSON node in parameters object or null if it do not exist.
	 */
	public JsonNode getParamNode(String pname,ObjectNode req,ParamDesc paramDef){
		if(req != null){
			ObjectNode paramObj = null;
			JsonNode p = req.get(IJSComponent.c_JSON_REQUEST_PARAM_ARG);
			if((p == null) || (p.isObject() == false)){
				LOGGER.error("AbstractSCSComponent:getParamNode cannot find '"+c_JSON_REQUEST_PARAM_ARG+"' in JSON request");
			}else{
				paramObj = (ObjectNode)p;
				JsonNode po = paramObj.get(pname);
				if((po == null) && (paramDef != null) && (paramDef.m_mandatory == true)){
					LOGGER.error("AbstractSCSComponent:getParamNode missing mandatory param: '"+pname+"'");
				}
				return po;
			}
		}
		return null;
	}
	
	/**
	 * Get the description of a parameter associated to a specific request
	 * @param pname name of the parameter
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return the description or null if the param is not declared
	 */
	public ParamDesc getParamDesc(String pname,ObjectNode req){
		ParamDesc paramDef = null;
		String requestName = "";
		if(req == null){
			LOGGER.error("AbstractSCSComponent cannot find param desc without req object");
			return null;
		}
		JsonNode rn = req.get(c_JSON_REQUEST_ARG);
		if((rn != null) && (rn.isTextual() == true)){
			requestName = rn.asText();
		}else{
			LOGGER.error("AbstractSCSComponent cannot find param desc without request arg.");
			return null;
		}
		Map<String, ParamDesc> paramDefList = m_JSONRequests.get(requestName);
		if(paramDefList != null){
			paramDef = paramDefList.get(pname);
			if(paramDef == null){
				LOGGER.error("AbstractSCSComponent no description for param: '"+pname+"' of request: "+requestName);
			}
		}else{
			LOGGER.error("AbstractSCSComponent cannot find parameters description for request: "+requestName);
		}
		return paramDef;
	}
	
	/**
	 * Get a boolean parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise false is returned.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return the true if the value is "true" or a number different from 0, false else.
	 */
	public boolean getBoolParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		boolean returnValue = false;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			// Boolean.parseBoolean gives true only for "true", case-insensitively. Any other
			// default, including null, gives false.
			returnValue = Boolean.parseBoolean(def);
		}
		if(paramNode != null){
			// asBoolean treats a non-zero number as true and falls back to the default for types
			// it cannot convert.
			return paramNode.asBoolean(returnValue);
		}
		return returnValue ;
	}
	
	/**
	 * Get a String parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise an empty string is returned.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return string value.
	 */
	public String getStringParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		String returnValue = "";
		if(paramDef != null){
			returnValue = paramDef.m_defaultValue;
		}
		if(paramNode != null){
			// The declared default is used only when the parameter is absent. A present value is
			// rendered as text.
			return paramNode.asText(returnValue);
		}
		return returnValue ;
	}
	
	/**
	 * Get a integer parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise 0 is returned in case of invalid conversion.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return integer value.
	 */
	public int getIntParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		int returnValue = 0;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try{
				 // An unparsable or null default gives 0. A present fractional value is truncated
				 // by asInt, so 2.9 gives 2.
				 returnValue = Integer.parseInt(def);
			}catch(NumberFormatException e){
				LOGGER.trace(e.getMessage(),e);
				returnValue = 0;
			}
		}
		if(paramNode != null){
			return paramNode.asInt(returnValue);
		}
		return returnValue ;
	}
	
	/**
	 * Get a Long parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise 0 is returned in case of invalid conversion.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return long value.
	 */
	public long getLongParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		long returnValue = 0;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try{
				 // Same rules as getIntParam but with 64-bit range.
				 returnValue = Long.parseLong(def);
			}catch(NumberFormatException e){
				LOGGER.trace(e.getMessage(),e);
				returnValue = 0;
			}
		}
		if(paramNode != null){
			return paramNode.asLong(returnValue);
		}
		return returnValue ;
	}
	
	/**
	 * Get a float parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise 0 is returned in case of invalid conversion.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return float value.
	 */
	public float getFloatParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		float returnValue = 0;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try{
				 returnValue = Float.parseFloat(def);
			}catch(NumberFormatException e){
				LOGGER.trace(e.getMessage(),e);
				returnValue = 0;
			}
		}
		if(paramNode != null){
			// The value is read as a double and then narrowed, so precision beyond float is lost.
			return (float)paramNode.asDouble(returnValue);
		}
		return returnValue ;
	}
	
	/**
	 * Get a double parameter value. If the parameter is missing and defined with a default value then
	 * the default one is returned otherwise 0 is returned in case of invalid conversion.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return double value.
	 */
	public double getDoubleParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		double returnValue = 0;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try{
				 returnValue = Double.parseDouble(def);
			}catch(NumberFormatException e){
				LOGGER.trace(e.getMessage(),e);
				returnValue = 0.0;
			}
		}
		if(paramNode != null){
			return paramNode.asDouble(returnValue);
		}
		return returnValue ;
	}
	
	private ISO8601DateFormat m_dateFormatter = new ISO8601DateFormat();
	
	/**
	 * Get a Date parameter value, given as an ISO8601 string.
	 * A number that cannot be parsed as ISO8601 is taken as milliseconds since January 1, 1970 GMT.
	 * If the parameter is missing, the default value is used ("now" meaning the current time).
	 * A value that cannot be parsed gives January 1, 1970 GMT.
	 * @param pname parameter name
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return date value.
	 */
	public Date getDateParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname,req,paramDef);
		// Starts at the current time, which is what a default of "now" keeps.
		Date returnValue = new Date();
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			if("now".equals(def) == false){
				try {
					returnValue = m_dateFormatter.parse(def);
				} catch (ParseException e) {
					LOGGER.error("Cannot parse '"+def+"' as a ISO8601 date: ",e.getMessage());
					LOGGER.trace(e.getMessage(),e);
					// An unparsable default gives the epoch, not the current time.
					returnValue = new Date(0);
				}
			}
		}
		if(paramNode != null){
			try {
				returnValue = m_dateFormatter.parse(paramNode.asText());
			} catch (ParseException e) {
				LOGGER.error("Cannot parse '"+paramNode.asText()+"' as a ISO8601 date: ",e.getMessage());
				LOGGER.trace(e.getMessage(),e);
				// A number that is not ISO8601 text is taken as milliseconds since 1970 GMT. For
				// example, 1000 gives one second after the epoch.
				if(paramNode.isNumber()){
					returnValue = new Date(paramNode.asLong());
				}else{
					returnValue = new Date(0);
				}
			}
		}
		return returnValue ;
	}
	
	/**
	 * Get Binary data in base64 encoding.
	 * @param pname Parameter's name.
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return binary data or null if not provided.
	 */
	public byte[] getBinaryParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname, req);
		JsonNode paramNode = getParamNode(pname, req, paramDef);
		byte[] returnValue = null;
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			// The default is decoded with Jackson's default Base64 variant.
			returnValue = Base64Variants.getDefaultVariant().decode(def);
		}
		if(paramNode != null){
			try {
				return paramNode.binaryValue();
			} catch (IOException e) {
				LOGGER.error("Cannot parse '"+pname+"' as binary data: ",e.getMessage());
				LOGGER.trace(e.getMessage(),e);
				// A present value that fails to decode gives null, not the default.
				return null;
			}
		}
		return returnValue;
	}
	
	/**
	 * Get Array (JSON type) from parameters.
	 * If parameter is not an Array, it's automatically wrapped in array to return a valid Array.
	 * If parameter do not exist then return an empty array
	 * @param pname Parameter's name.
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return ArrayNode
	 */
	public ArrayNode getArrayParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname, req);
		JsonNode paramNode = getParamNode(pname, req, paramDef);
		if(paramNode != null){
			// A single value is wrapped, so 5 gives [5]. An existing array is returned as the same
			// node, not a copy.
			if(paramNode.isArray() == false){
				ArrayNode resp = JSComponentMgr.s_json_factory.arrayNode();
				resp.add(paramNode);
				return resp;
			}else{
				return (ArrayNode)paramNode;
			}
		}
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try {
				// The default is parsed as JSON text, so "[1,2]" gives [1,2] and "3" gives [3]. A
				// default that cannot be parsed, or an empty one, gives an empty array.
				JsonNode root = JSComponentMgr.GetObjectMapper().readTree(def);
				if(root.isMissingNode()){
					// "" has no JSON value: falls through to the empty array
				}else if(root.isArray() == false){
					ArrayNode resp = JSComponentMgr.s_json_factory.arrayNode();
					resp.add(root);
					return resp;
				}else{
					return (ArrayNode)root;
				}
			} catch (JsonProcessingException e) {
				LOGGER.warn("Cannot parse default value as JSON Array: {}",paramDef);
				LOGGER.trace(e.getMessage(),e);
			} catch (IOException e) {
				LOGGER.error("IO exception while parsing parameter default value as JSON");
				LOGGER.trace(e.getMessage(),e);
			}
		}
		ArrayNode resp= JSComponentMgr.s_json_factory.arrayNode();
		return resp;
	}
	
	/**
	 * Get Object (JSON type) from parameters.
	 * If parameter is not an Object, it's automatically wrapped in {"undef":<param>}
	 * If parameter do not exist then return an empty object
	 * to return a valid object
	 * @param pname Parameter's name.
	 * @param req JSON structure which describe the request and holding place for response.
	 * @return ObjectNode
	 */
	public ObjectNode getObjectParam(String pname,ObjectNode req){
		ParamDesc paramDef = getParamDesc(pname, req);
		JsonNode paramNode = getParamNode(pname, req, paramDef);
		if(paramNode != null){
			// A non-object value is wrapped, so 5 gives {"undef":5}. An existing object is
			// returned as the same node.
			if(paramNode.isObject() == false){
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				resp.set("undef",paramNode);
				return resp;
			}else{
				return (ObjectNode)paramNode;
			}
		}
		if(paramDef != null){
			String def = paramDef.m_defaultValue;
			try {
				// The default is parsed as JSON text and wrapped under "undef" when it is not an
				// object. A default that cannot be parsed gives an empty object.
				JsonNode root = JSComponentMgr.GetObjectMapper().readTree(def);
				if(root.isObject() == false){
					ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
					resp.set("undef",root);
					return resp;
				}else{
					return (ObjectNode)root;
				}
			} catch (JsonProcessingException e) {
				LOGGER.warn("Cannot parse default value as JSON Object: {}",paramDef);
				LOGGER.trace(e.getMessage(),e);
			} catch (IOException e) {
				LOGGER.error("IO exception while parsing parameter default value as JSON");
				LOGGER.trace(e.getMessage(),e);
			}
		}
		ObjectNode resp= JSComponentMgr.s_json_factory.objectNode();
		return resp;
	}
	
	/**
	 * Return an array of int from parameter. use getArrayParam and convert.
	 * @param pname
	 * @param req
	 * @return array of integers taken from the request.
	 */
	public int[] getIntArrayParam(String pname,ObjectNode req){
		// Non-numeric elements become 0, so [1,"2",true] gives [1,0,0]. The result length always
		// equals the array size.
		ArrayNode an = getArrayParam(pname, req);
		int[] ret = new int[an.size()];
		for(int i=0;i<an.size();i++){
			JsonNode n = an.get(i);
			if(n.isNumber()){
				ret[i] = n.asInt(0);
			}else{
				ret[i] = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Return an array of double from parameter. use getArrayParam and convert.
	 * @param pname
	 * @param req
	 * @return array of double taken from the request.
	 */
	public double[] getDoubleArrayParam(String pname,ObjectNode req){
		ArrayNode an = getArrayParam(pname, req);
		double[] ret = new double[an.size()];
		for(int i=0;i<an.size();i++){
			JsonNode n = an.get(i);
			if(n.isNumber()){
				ret[i] = n.asDouble(0);
			}else{
				ret[i] = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Return an array of long from parameter. use getArrayParam and convert.
	 * @param pname
	 * @param req
	 * @return array of long taken from the request.
	 */
	public long[] getLongArrayParam(String pname,ObjectNode req){
		ArrayNode an = getArrayParam(pname, req);
		long[] ret = new long[an.size()];
		for(int i=0;i<an.size();i++){
			JsonNode n = an.get(i);
			if(n.isNumber()){
				ret[i] = n.asLong(0);
			}else{
				ret[i] = 0;
			}
		}
		return ret;
	}
	
	/**
	 * Return an array of String from parameter. use getArrayParam and convert.
	 * @param pname
	 * @param req
	 * @return array of string taken from the request.
	 */
	public String[] getStringArrayParam(String pname,ObjectNode req){
		ArrayNode an = getArrayParam(pname, req);
		String[] ret = new String[an.size()];
		for(int i=0;i<an.size();i++){
			JsonNode n = an.get(i);
			// Every element is rendered as text, so ["a",1] gives ["a","1"].
			ret[i] = n.asText();
		}
		return ret;
	}

	/**
	 * Get UUID field from request, or generate a new one if the field is missing.
	 * @param req JSON object which describe the request and will hold the response.
	 * @return unique identifier provided by the requester or a new unique identifier.
	 */
	public String getUUID(ObjectNode req){
		String unique = "";
		JsonNode sn = req.get(c_JSON_UUID_ARG);
		// A uuid that is present but not a JSON string is ignored and replaced by a random one, so
		// 42 yields a new identifier.
		if((sn == null) || (sn.isTextual() == false)){
			//no uuid set by client. Create a new one
			unique = UUID.randomUUID().toString();
		}else{
			unique = sn.asText();
		}
		return unique;
	}
	
	/**
	 * Get requestTimeMS field from request, or the current time if the field is missing.
	 * @param req JSON object which describe the request and will hold the response.
	 * @return date of request creation
	 */
	public long getRequestTimestamp(ObjectNode req){
		long ts = 0;
		JsonNode sn = req.get(c_JSON_REQUEST_TIME_ARG);
		// A non-numeric requestTimeMS, such as a string, falls back to the current time in
		// milliseconds since 1970.
		if((sn == null) || (sn.isNumber() == false)){
			//no requestTimeMS set by client. use current time
			Date now = new Date();
			ts = now.getTime();
		}else{
			ts = sn.asLong();
		}
		return ts;
	}
	
	/**
	 * Set a JSON object describing an error.
	 * @param errCode Error code to set.
	 * @param msg Message describing the error for human understanding.
	 * @return an object node already filled with errorCode and message.
	 */
	public ObjectNode buildErrorObject(int errCode, String msg){
		ObjectNode o = JSComponentMgr.s_json_factory.objectNode();
		o.put(c_JSON_ERRORCODE_ARG, errCode);
		o.put(c_JSON_MESSAGE_ARG, msg);
		return o;
	}
	
	/**
	 * Set an error in a response message.
	 * @param o
	 * @param errCode Error code to set.
	 * @param msg Message describing the error for human understanding.
	 */
	public void setError(ObjectNode o, int errCode, String msg){
		// Overwrites any errorCode and message already present in o.
		o.put(c_JSON_ERRORCODE_ARG, errCode);
		o.put(c_JSON_MESSAGE_ARG, msg);
	}
	
}
