/*
 * Gives SCADA components a reflective JSON request dispatcher. Subclasses mark handler methods
 * with SCSJSONRequest; on the first doRequest call, doInit scans them, checks their signature and
 * records the request name, the Method and the declared input and output parameters. Each request
 * is then routed by its "request" text field. Its "parameters" object is checked against the
 * declared types by checkParam, and the handler's result is merged back into the same request
 * node, which is returned as the answer. Failures found along the way become errorCode and message
 * fields, often with a response that lists the known requests or the expected parameters.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.operation.SCADAExecutor;
import com.galtador.scadasoft.hvconnector.operation.SCSOperationResponder;
import com.galtador.scadasoft.hvconnector.operation.spi.ISCSComponent;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSCSComponent implements ISCSComponent {
	
	/**
	 * a simple annotation that bind a Java method to an JSON commmand
	 * using the SCSJSONParameter annotation, we document each input and output param
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	@Documented
	protected @interface SCSJSONRequest {
		/**
		 * request command name (case sensitive)
		 */
		String value();
		/**
		 * marks a request as long running
		 */
		boolean longRunning() default false;
		/**
		 * input parameter
		 */
		SCSJSONParameter[] inputParam() default {};
		/**
		 * each reponse fields
		 */
		SCSJSONParameter[] outputParam() default {};
	}
	
	/**
	 * supported parameters type, from simple string to JSONArray :-)
	 */
	protected enum SCSJSONParamType {
		/**
		 * checkParam accepts any JSON value node here (text, number, boolean or null), but not an
		 * array or an object.
		 */
		STRING,
		/**
		 * checkParam has no branch for ARRAY, so the node's kind is not tested; getArrayParam
		 * wraps a non-array node into a one-element array.
		 */
		ARRAY,
		/**
		 * checkParam accepts a boolean or any number for this type.
		 */
		BOOLEAN,
		/**
		 * checkParam accepts only a numeric node here; a number sent as text such as "5" fails.
		 */
		NUMBER,
		/**
		 * checkParam accepts only a JSON object here.
		 */
		OBJECT;
	}
	
	/**
	 * a compact annotation to describe JSON field type available for some request
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	@Documented
	protected @interface SCSJSONParameter {
		// The parameter's key inside the request's "parameters" object; it becomes the key of the
		// ParamDesc map, not a field of ParamDesc.
		String value();
		// Enforced by checkParam, which rejects the whole request when a mandatory key is absent;
		// getParamNode only logs it.
		boolean mandatory() default false;
		SCSJSONParamType type() default SCSJSONParamType.STRING;
		// Kept as text and parsed by each typed getter: Boolean, Integer, Long or Double parsing
		// for scalars, and JSON parsing for ARRAY and OBJECT. A default that fails numeric parsing
		// gives 0.
		String defaultValue() default "";
		String description() default "";
	}
	
	/**
	 * Error codes written to the request's "errorCode" field, either by setError or directly in
	 * doRequest.
	 */
	public final static int c_SERVER_NOT_CONNECTED = 101;
	public final static int c_UNKNOWN_SERVER_ERROR = 102;
	public final static int c_CANNOT_DECODE_REQUEST= 103;
	public final static int c_UNKNOWN_REQUEST= 104;
	public final static int c_METHOD_INVOKE_ERROR= 105;
	public final static int c_BAD_PARAM_ERROR= 106;

	/**
	 * Snapshot of one SCSJSONParameter taken at init, so later checks and getters read plain
	 * fields instead of the annotation.
	 */
	public static class ParamDesc {
		public ParamDesc(	SCSJSONParameter p) {
			m_mandatory = p.mandatory();
			m_type = p.type();
			m_description = p.description();
			m_defaultValue = p.defaultValue();		
		}
		boolean m_mandatory;
		SCSJSONParamType m_type;
		String m_defaultValue;
		String m_description;
	}
	private static final Logger s_logger = LoggerFactory.getLogger(AbstractSCSComponent.class);
	/**
	 * Request name to its input parameter descriptions, filled by doInit. Its key set is also the
	 * list of known requests that doRequest checks and reports.
	 */
	protected Map<String,Map<String,ParamDesc>> m_JSONRequests = new HashMap<String,Map<String,ParamDesc>>();
	/**
	 * Request name to its output parameter descriptions. It is only read by buildParamError to
	 * describe the expected answer.
	 */
	protected Map<String,Map<String,ParamDesc>> m_JSONResponse = new HashMap<String,Map<String,ParamDesc>>();
	/**
	 * Request name to the handler Method, which always takes (ObjectNode, String) and returns
	 * ObjectNode, as doInit checks before storing it.
	 */
	protected Map<String,Method>	m_RequestsMH = new HashMap<String, Method>();
	/**
	 * Set once doInit finishes, so the annotation scan runs lazily on the first doRequest and is
	 * skipped afterwards.
	 */
	protected boolean		m_initDone=false;
	protected SCSOperationResponder		m_opeManager;
	@Override
	public void setOpeManager(SCSOperationResponder scsOperationResponder) {
		m_opeManager = scsOperationResponder;
	}
	/**
	 *  safe dispatcher, handle all exception silently, with LOG
	 *  do not break thread...
	 */
	private ObjectNode dispatchRequestInternal(String requestName,ObjectNode req) {
		if(checkParam(requestName,req)) {
			Method m = m_RequestsMH.get(requestName);
			if(m != null) {
				String sourceid = "";
				JsonNode sn = req.get("source");
				if( (sn!=null) && sn.isTextual())
					sourceid = sn.asText();
				try {
					// Reflective call on this instance; exceptions thrown inside the handler
					// arrive wrapped in InvocationTargetException.
					Object o = m.invoke(this, req, sourceid);
					// A null result means the handler leaves the answer as the request node
					// itself, with no "response" set here.
					if( null == o)
						return req;
					if(!(o instanceof ObjectNode) ) {
						s_logger.error("AbstractSCSComponent method do not return expected type");
						setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent method do not return expected type.");
					} else {
						// rework response, to add error and message if set in structure to the true request
						ObjectNode on = (ObjectNode)o;
						// Example: a handler returning {"errorCode":0,"message":"ok","v":3} yields
						// errorCode 0 and message "ok" at the top level, and response {"v":3}.
						// remove() moves the fields, so they do not appear twice.
						if(on.get("errorCode")!= null)
							req.set("errorCode", on.remove("errorCode"));
						if(on.get("message")!= null)
							req.set("message", on.remove("message"));
						req.set("response", on);				
					}
				} catch (IllegalArgumentException e) {
					s_logger.error("AbstractSCSComponent IllegalArgument error: ",e);
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent IllegalArgument error: "+e);
				} catch (IllegalAccessException e) {
					s_logger.error("AbstractSCSComponent IllegalAccess error: ",e);
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent IllegalAccess error: "+e);
				} catch (InvocationTargetException e) {
					s_logger.error("AbstractSCSComponent InvocationTarget error: ",e);
					setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent InvocationTarget error: "+e);
				}
			} else {
				s_logger.error("AbstractSCSComponent cannot find java method that implement '"+requestName+"'");
				setError(req, c_METHOD_INVOKE_ERROR, "AbstractSCSComponent cannot find java method that implement '"+requestName+"'");
			}
		} else {
			setError(req, c_BAD_PARAM_ERROR, "AbstractSCSComponent bad parameters '"+requestName+"'");
		}
		return req;
	}
	@Override
	public ObjectNode doRequest(ObjectNode req) {
		s_logger.debug(getName()+" doRequest IN:"+req.toString());
		// Lazy init. doInit is synchronized, but this flag is read outside the lock.
		if(!m_initDone) {
			doInit();
		}
		JsonNode rn = req.get("request");
		if((rn!=null) && rn.isTextual()){
			String  requestName = rn.asText();
			if(m_JSONRequests.keySet().contains(requestName)) {
				req = dispatchRequestInternal(requestName,req);
			} else {
				// For an unknown name, the response lists every registered request name so the
				// caller can see what this component accepts; the order follows HashMap iteration.
				ArrayNode requests = SCADAExecutor.s_json_factory.arrayNode();
				for(String r:m_JSONRequests.keySet()){
					requests.add(r);
				}
				ObjectNode resp = SCADAExecutor.s_json_factory.objectNode();
				resp.set("requests",requests);
				req.set("response", resp);
				req.put("errorCode", c_UNKNOWN_REQUEST);
				req.put("message", getName()+" FAILURE: unknown request '"+requestName+"'");
			}
		} else  {
			// Same listing as above, but here "request" is absent or not a string, so code 103 is
			// used instead of 104.
			ArrayNode requests = SCADAExecutor.s_json_factory.arrayNode();
			for( String r:m_JSONRequests.keySet()){
				requests.add(r);
			}
			ObjectNode resp = SCADAExecutor.s_json_factory.objectNode();
			resp.set("requests",requests);
			req.set("response", resp);
			req.put("errorCode", c_CANNOT_DECODE_REQUEST);
			req.put("message", getName()+" FAILURE: cannot decode request field");
		}
		s_logger.debug(getName()+" doRequest OUT:"+req.toString());
		return req;
	}
	/**
	 * collects all request and parameters information from the annotated methods
	 */
	private synchronized void doInit() {		
		// getDeclaredMethods returns only methods declared by the runtime class itself, so
		// handlers declared in an intermediate superclass are not registered.
		for(Method m : getClass().getDeclaredMethods()) {
			// look for annotation
			SCSJSONRequest a = m.getAnnotation(com.galtador.scadasoft.hvconnector.component.AbstractSCSComponent.SCSJSONRequest.class);
			if(a == null)
				continue;
			// control interface signature, to avoid bad error due to wrong signature at runtime
			Type[] pType = m.getGenericParameterTypes();
			// Type identity is compared, so a handler must declare exactly ObjectNode and String
			// parameters and an ObjectNode return type. A subtype or a generic variant is skipped
			// with a log instead of failing later in invoke.
			if( (m.getGenericReturnType() != ObjectNode.class) || pType.length != 2 || pType[0] != ObjectNode.class || pType[1] != String.class) {
				s_logger.error("AbstractSCSComponent bad signature for request processing method: "+m.getName());
				continue;
			}
			// If two methods share a request name, the one seen last wins, and getDeclaredMethods
			// gives no fixed order.
			m_RequestsMH.put(a.value(), m);

			// keep description of input param (for checking & doc)
			Map<String,ParamDesc> pl = new HashMap<String,ParamDesc>();
			for(SCSJSONParameter p : a.inputParam()) {
				ParamDesc pdesc = new ParamDesc(p);
				pl.put(p.value(), pdesc);
			}
			m_JSONRequests.put(a.value(), pl);
			
			// keep description of output param (for doc only)
			Map<String,ParamDesc> rl = new HashMap<String,ParamDesc>();
			for(SCSJSONParameter p : a.outputParam()) {
				ParamDesc pdesc = new ParamDesc(p);
				rl.put(p.value(), pdesc);
			}
			m_JSONResponse.put(a.value(), rl);
		}
		// Subclass hook. It runs after all handler maps are filled and before the init flag is
		// set.
		doComponentInit();
		m_initDone = true;
	}
	public void doComponentInit() {
		
	}
	/**
	 * control request parameters, using the metadata described in SCSJSONParameter annotation
	 * On error, set response field with the list of parameters expected with their complete description (type,mandatory,description)
	 * and return false, else return true .
	 * @param req JSON request object
	 */
	public boolean checkParam(String requestName,ObjectNode req) {
		boolean isOk=true;
		ObjectNode paramObj = null;
		JsonNode p = req.get("parameters");
		if((p!= null) && p.isObject()) {
			paramObj = (ObjectNode)p;
		}
		// if there is no parameters in the JSON request and none declared, all is well
		Map<String,ParamDesc> paramDef = m_JSONRequests.get(requestName);
		// paramDef is non-null here only because dispatchRequestInternal is reached after
		// doRequest has checked the name. A direct call with an unregistered name gets null from
		// the map.
		if( (paramObj==null) && (paramDef.size()==0) ) {
			return true;
		}
		// trust the Java method Annotation to check param and compare it with json parameters field types
		if(isOk) {
			for(Map.Entry<String, ParamDesc> p2 :paramDef.entrySet()) {
				JsonNode n=null;
				if(paramObj!= null) // if we have a parameter field
					n = paramObj.get(p2.getKey());
				if((n==null) && p2.getValue().m_mandatory)
					isOk=false;
				if(n != null) {
					if(p2.getValue().m_type == SCSJSONParamType.STRING) {
						// Overwrites isOk, which is safe only because the loop breaks as soon as
						// isOk turns false.
						isOk = n.isValueNode(); // do not check if it is really a string
					} else if(p2.getValue().m_type == SCSJSONParamType.BOOLEAN) {
						isOk = n.isBoolean() || n.isNumber(); // allow boolean or number (case 0 or 1)
					} else if(p2.getValue().m_type == SCSJSONParamType.NUMBER) {
						isOk = n.isNumber();
					} else if(p2.getValue().m_type == SCSJSONParamType.OBJECT){
						isOk = n.isObject();
					}
				}
				if ( !isOk)	{// no need to continue 
					break;
				}
			}
		}
		// set rich error JSON object, to speed up solving process
		if(!isOk)
			buildParamError(req,paramDef,m_JSONResponse.get(requestName));
		return isOk;
	}
	/**
	 * Each parameter becomes {"desc","isMandatory","defaultValue","type"} under its name, grouped
	 * as requestParameter and responseParameter.
	 */
	private void buildParamError(ObjectNode req,Map<String,ParamDesc> paramDef,Map<String,ParamDesc> responseDef) {
		// rebuild description of input and output parameter as structured JSON data
		ObjectNode requestsParam = SCADAExecutor.s_json_factory.objectNode(); 
		for(Map.Entry<String, ParamDesc> e : paramDef.entrySet()) {
			ObjectNode p = SCADAExecutor.s_json_factory.objectNode();
			p.put("desc", e.getValue().m_description);
			p.put("isMandatory", e.getValue().m_mandatory);
			p.put("defaultValue", e.getValue().m_defaultValue);
			p.put("type", e.getValue().m_type.toString());
			requestsParam.set(e.getKey(),p);
		}
		ObjectNode responseParam = SCADAExecutor.s_json_factory.objectNode();
		for(Map.Entry<String, ParamDesc> e : responseDef.entrySet()) {
			ObjectNode p = SCADAExecutor.s_json_factory.objectNode();
			p.put("desc", e.getValue().m_description);
			p.put("isMandatory", e.getValue().m_mandatory);
			p.put("defaultValue", e.getValue().m_defaultValue);
			p.put("type", e.getValue().m_type.toString());
			responseParam.set(e.getKey(),p);
		}
		// set final rich error list
		ObjectNode resp = SCADAExecutor.s_json_factory.objectNode();
		resp.set("requestParameter", requestsParam);
		resp.set("responseParameter", responseParam);
		req.set("response", resp);		
	}
	/**
	 * look up a parameter node in the 'parameters' object of the request
	 */
	public JsonNode getParamNode(String pname,ObjectNode req,ParamDesc paramDef) {
		if(req == null) return null;
		ObjectNode paramObj = null;
		JsonNode p = req.get("parameters");
		if((p!= null) && p.isObject()) {
			paramObj = (ObjectNode)p;
		} else {
			s_logger.error("AbstractSCSComponent:getParamNode cannot find 'parameters' in JSON request");
			return null;
		}
		JsonNode po = paramObj.get(pname);
		if(po==null && paramDef != null && paramDef.m_mandatory) {
			s_logger.error("AbstractSCSComponent:getParamNode missing mandatory param: '"+pname+"'");
		}
		return po;
	}
	/**
	 * request description parameter for request associated to this object (so get the JSON request name)
	 */
	public ParamDesc getParamDesc(String pname,ObjectNode req) {
		if(req == null){
			s_logger.error("AbstractSCSComponent cannot find param desc without req object");
			return null;
		}
		String requestName = "";
		JsonNode rn = req.get("request");
		if((rn!=null) && rn.isTextual()){
			requestName = rn.asText();
		} else {
			s_logger.error("AbstractSCSComponent cannot find param desc without request arg.");
			return null;			
		}
		ParamDesc paramDef = null;
		Map<String,ParamDesc> paramDefList = m_JSONRequests.get(requestName);
		if(paramDefList != null) {
			paramDef = paramDefList.get(pname);
			if( paramDef == null) {
				s_logger.error("AbstractSCSComponent no description for param: '"+pname+"' of request: "+requestName);
			}
		} else {
			s_logger.error("AbstractSCSComponent cannot find parameters description for request: "+requestName);
		}
		return paramDef;
	}
	/**
	 * Default comes from parseBoolean of the declared default, so anything but "true" in any case
	 * gives false. A present node is then converted by Jackson asBoolean with that default as
	 * fallback.
	 */
	public boolean getBoolParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		boolean returnValue = false;
		if( paramDef != null) {
			String def = paramDef.m_defaultValue;
			returnValue = Boolean.parseBoolean(def);
		}
		if(paramNode != null) 
			return paramNode.asBoolean(returnValue);
		return returnValue;
	}
	/**
	 * With no node, the declared default string is returned, or "" when no description is found.
	 */
	public String getStringParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		String returnValue = "";
		if( paramDef != null) {
			returnValue = paramDef.m_defaultValue;
		}
		if(paramNode != null) 
			return paramNode.asText(returnValue);
		return returnValue;
	}
	/**
	 * Example: default "5" with no node gives 5; default "" fails parsing and gives 0; node "12"
	 * gives 12 through asInt. A node Jackson cannot convert falls back to the default.
	 */
	public int getIntParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		int returnValue = 0;
		if( paramDef != null) {
			String def = paramDef.m_defaultValue;
			try {
				returnValue = Integer.parseInt(def);
			} catch(NumberFormatException e) {
				returnValue = 0;
			}
		}
		if(paramNode != null) 
			return paramNode.asInt(returnValue);
		return returnValue;
	}
	/**
	 * Same resolution as getIntParam, with long parsing and asLong.
	 */
	public long getLongParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		long returnValue = 0;
		if( paramDef != null) {
			String def = paramDef.m_defaultValue;
			try {
				returnValue = Long.parseLong(def);
			} catch(NumberFormatException e) {
				returnValue = 0;
			}
		}
		if(paramNode != null) 
			return paramNode.asLong(returnValue);
		return returnValue;
	}
	/**
	 * Despite the name, it returns a double, using Double.parseDouble for the default and asDouble
	 * for a present node.
	 */
	public double getFloatParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		double returnValue = 0;
		if( paramDef != null) {
			String def = paramDef.m_defaultValue;
			try {
				returnValue = Double.parseDouble(def);
			} catch(NumberFormatException e) {
				returnValue = 0;
			}
		}
		if(paramNode != null) 
			return paramNode.asDouble(returnValue);
		return returnValue;
	}
	/**
	 * A present array is returned as is, and any other present node is wrapped, e.g. 7 gives [7].
	 * Without a node, the default is parsed as JSON, e.g. "[1,2]" gives [1,2] and "3" gives [3].
	 * An unparsable default ends in the empty array below.
	 */
	public ArrayNode getArrayParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		if(paramNode != null) {
			if(paramNode.isArray())
				return (ArrayNode) paramNode;
			ArrayNode resp = SCADAExecutor.s_json_factory.arrayNode();
			resp.add(paramNode);
			return resp;
		}
		// no node, so use default value
		if(paramDef != null) {
			try {
				// readTree on a blank default may return null or a MissingNode depending on the
				// Jackson version, hence both checks below.
				JsonNode root = SCADAExecutor.s_json_mapper.readTree(paramDef.m_defaultValue);
				// an empty default is no JSON value at all, so it gives the empty array
				if(root == null || root.isMissingNode())
					root = SCADAExecutor.s_json_factory.arrayNode();
				if(root.isArray())
					return (ArrayNode)root;
				ArrayNode resp = SCADAExecutor.s_json_factory.arrayNode();
				resp.add(root);
				return resp;
			} catch (JsonProcessingException e) {
				s_logger.error("Cannot parse parameter default value as JSON",e);
			} catch (IOException e) {
				s_logger.error("IO exception while parsing parameter default value as JSON",e);
			}
		}
		return SCADAExecutor.s_json_factory.arrayNode();
	}
	/**
	 * Mirrors getArrayParam: a present object is returned as is, and any other node or non-object
	 * default is wrapped as {"undef": value}, e.g. 5 gives {"undef":5}. An unparsable default
	 * gives an empty object.
	 */
	public ObjectNode getObjectParam(String pname,ObjectNode req) {
		ParamDesc paramDef = getParamDesc(pname,req);
		JsonNode paramNode = getParamNode(pname, req,paramDef);
		if(paramNode != null) {
			if(paramNode.isObject())
				return (ObjectNode) paramNode;
			ObjectNode resp = SCADAExecutor.s_json_factory.objectNode();
			resp.set("undef",paramNode);
			return resp;
		}
		// no node, so use default value
		if(paramDef != null) {
			try {
				JsonNode root = SCADAExecutor.s_json_mapper.readTree(paramDef.m_defaultValue);
				// an empty default is no JSON value at all, so it gives the empty object
				if(root == null || root.isMissingNode())
					root = SCADAExecutor.s_json_factory.objectNode();
				if(root.isObject())
					return (ObjectNode)root;
				ObjectNode resp = SCADAExecutor.s_json_factory.objectNode();
				resp.set("undef",root);
				return resp;
			} catch (JsonProcessingException e) {
				s_logger.error("Cannot parse parameter default value as JSON",e);
			} catch (IOException e) {
				s_logger.error("IO exception while parsing parameter default value as JSON",e);
			}
		}
		return SCADAExecutor.s_json_factory.objectNode();
	}
	/**
	 * Built on getArrayParam, so a single scalar gives a one-element array. Elements Jackson
	 * cannot convert become 0.
	 */
	public int[] getIntArrayParam(String pname,ObjectNode req) {
		ArrayNode an = getArrayParam(pname,req);
		int[] ret = new int[an.size()];
		for(int i = 0; i < an.size(); i++) {
			JsonNode n = an.get(i);
			ret[i]=n.asInt();
		}
		return ret;
	}
	/**
	 * Same as getIntArrayParam, using asLong for each element.
	 */
	public long[] getLongArrayParam(String pname,ObjectNode req) {
		ArrayNode an = getArrayParam(pname,req);
		long[] ret = new long[an.size()];
		for(int i = 0; i < an.size(); i++) {
			JsonNode n = an.get(i);
			ret[i]=n.asLong();
		}
		return ret;
	}
	/**
	 * Each element goes through asText, which gives "" for arrays and objects.
	 */
	public String[] getStringArrayParam(String pname,ObjectNode req) {
		ArrayNode an = getArrayParam(pname,req);
		String[] ret = new String[an.size()];
		for(int i = 0; i < an.size(); i++) {
			JsonNode n = an.get(i);
			ret[i]=n.asText();
		}
		return ret;
	}
	/**
	 * Reuses a textual "uuid" field when present. Otherwise each call creates a new random value,
	 * so two calls on a request without "uuid" return different ids.
	 */
	public String getUUID(ObjectNode req) {
		String unique = "";
		JsonNode sn = req.get("uuid");
		if( (sn!=null) && sn.isTextual())
			unique = sn.asText();
		else
			unique = UUID.randomUUID().toString();
		return unique;
	}
	/**
	 * basic error request answer
	 */
	public ObjectNode buildErrorObject(int errCode,String msg) {
		ObjectNode o = SCADAExecutor.s_json_factory.objectNode();		
		o.put("errorCode", errCode);
		o.put("message", msg);
		return o;
	}
	public void setError(ObjectNode o,int errCode,String msg) {
		o.put("errorCode", errCode);
		o.put("message", msg);
	}
	
}
