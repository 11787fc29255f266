package com.galtador.scadasoft.jsoncomponent;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component manager has 2 functions:
 * <ul>
 * <li>holds and restitutes the singleton JSON mapper,</li>
 * <li>manages and owns the different representations of the components,</li>
 * </ul>
 */
public class JSComponentMgr {

	public static final int 		c_UNKNOWN_ERROR 		= 11; 
	public static final int 		c_CANNOT_DECODE_JSON 	= 12; 	
	public static final int 		c_CANNOT_ENCODE_JSON 	= 13; 	
	public static final int 		c_CMP_FIELD_MISSING 	= 14; 
	public static final int 		c_CMP_UNKNOWN 			= 15; 		

	private static final Logger 	LOGGER = LoggerFactory.getLogger(JSComponentMgr.class);
	private static final Logger 	PERF_LOGGER = LoggerFactory.getLogger("SCS_PerfLogger");	

	private static ObjectNode 		s_instanceInfo = null;
	private static ServiceLoader<IJSComponent> s_SCSServiceLoader= null;    
	private static Map<String,IJSComponent>   s_componentMap    = new HashMap<>();    
	private static ObjectMapper 	s_json_mapper 				= null;
	public  static JsonNodeFactory 	s_json_factory 				= new JsonNodeFactory(false);

	/**
	 * JSComponentManager constructor
	 * @param nm notification manager given to every component
	 */
	public JSComponentMgr(final INotifManager nm) {
		// Instance info is static and built once, so every manager in this JVM reports the same
		// pid and id in traces.
		if(s_instanceInfo == null)
		{
			s_instanceInfo = s_json_factory.objectNode();
			s_instanceInfo.put("pid", findPid());
			s_instanceInfo.put("id", UUID.randomUUID().toString());
		}
		// The mapper and components are static and set up by the first constructed manager only;
		// later notification managers are not passed to already loaded components.
		init(nm);
	}
	
	/**
	 * Find the runtime name (PID) of the running instance 
	 * @return runtime name of the running instance, or "pid" on error
	 */
	private static String findPid(){
		String n = "pid";
		try {
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			n = runtime.getName();
		} catch (Exception e) {
			LOGGER.error("Error while accessing the managed bean for the runtime system of the JVM", e);
		}    	
		return n;
	}

	/**
	 * get the single instance, eventually create it if necessary
	 * @return the single instance
	 */
	public static ObjectMapper GetObjectMapper()
	{
		// Lazy creation is not synchronized; the constructor calls it via init before any request
		// so executeRequest can use the mapper directly.
		if(s_json_mapper == null)
		{
			s_json_mapper=new ObjectMapper();
			// Unknown properties are ignored so requests with extra fields still decode.
			s_json_mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);	
			s_json_mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
		}
		return s_json_mapper;
	}

	/**
	 * @return the registered components, by name
	 */
	public static Map<String,IJSComponent> getComponents() {
		return s_componentMap;
	}

	/**
	 * Builds an 'Error Object' from an error code and a message
	 * @param errCode error code
	 * @param msg message
	 * @return built object
	 */
	public ObjectNode buildErrorObject(final int errCode, final String msg){
		ObjectNode o=s_json_factory.objectNode();
		o.put("errorCode", errCode);
		o.put("message", msg);
		return o;
	}

	/**
	 * Execute a request given as a JSON string.
	 * @param jsonAction JSON text to decode and process
	 * @return an instance of the response object
	 */
	public ObjectNode executeRequest(final String jsonAction) {

		LOGGER.debug("CompMgr execute JSON '{}'", jsonAction);
		ObjectNode returnValue=null;
		//- time logging 
		long requestTS = 0;
		long beginExecTS = 0;
		Date now = new Date();
		requestTS = now.getTime();
		beginExecTS = requestTS;
		//- operation to log
		String componentName = null;
		String requestName = null;

		try {
			// A JSON text that is not an object fails this cast and ends in the Throwable branch
			// with c_UNKNOWN_ERROR.
			ObjectNode root = (ObjectNode)s_json_mapper.readTree(jsonAction);
			// errorCode starts at 0 and is overwritten by buildComponentsHelp or by the component
			// on failure.
			root.put("errorCode", AbstractJSComponent.c_OK);				
			JsonNode compNode = root.get("component"); 
			// A missing, null or empty "component" field is answered with the help object instead
			// of an error.
			if(compNode != null && compNode.asText() != null && !"".equals(compNode.asText())){ 
				componentName = compNode.asText();
			    IJSComponent comp = s_componentMap.get(componentName); 
			    //- retrieve request time from JSON or use the default
				JsonNode sn  = root.get("requestTimeMS");
			    // A client supplied requestTimeMS makes totalDelay include transport time, while
			    // execDelay counts only from receipt; e.g. sent at 1000, received at 1300, done at
			    // 1500 gives t=500, e=200.
			    if(sn != null && sn.isNumber()   ){
					requestTS = sn.asLong();
				}	
			    JsonNode rn  = root.get("request");
			    if(rn != null && rn.isTextual()  ){
			    	requestName = rn.asText();
			    }
			    
			    if(comp != null){
					returnValue = comp.doRequest( root );	
				}
				else{
					// Help  
					returnValue = buildComponentsHelp( root, c_CMP_UNKNOWN, "No mapping for component name:"+ compNode.asText());
				}				    

			    //-- remove input parameters
			    root.remove("parameters");				
			}
			else{ // Help  
				returnValue = buildComponentsHelp(root, c_CMP_FIELD_MISSING, "Missing field 'component' in JSON request");
			}
		}
		catch (JsonParseException e) {
			LOGGER.error("SCADAExecutor error while parsing JSON: {} exc {}", jsonAction, e.getMessage());				
			LOGGER.trace(e.getMessage(), e);
			returnValue=buildErrorObject(c_CANNOT_DECODE_JSON, "Cannot parse JSON request: "+e.getMessage());
		} catch (JsonMappingException e) {
			LOGGER.error("SCADAExecutor mapping error while parsing JSON: {} exc {}", jsonAction, e.getMessage());				
			LOGGER.trace(e.getMessage(), e);				
			returnValue=buildErrorObject(c_CANNOT_DECODE_JSON, "Cannot parse JSON request: "+e.getMessage());				
		} catch (IOException e) {
			LOGGER.error("SCADAExecutor IO error while parsing JSON: {} exc {}", jsonAction, e.getMessage());				
			LOGGER.trace(e.getMessage(), e);							
			returnValue=buildErrorObject(c_CANNOT_DECODE_JSON, "IOException while parse JSON request: "+e.getMessage());				
		} 
		catch (Throwable e) {
			LOGGER.error("SCADAExecutor unexpected error while parsing JSON: {} exc {}", jsonAction, e.getMessage());				
			LOGGER.trace(e.getMessage(), e);							
			returnValue=buildErrorObject(c_UNKNOWN_ERROR, "Unexpected error while parsing JSON request: "+e.getMessage());
		}
		// A component returning null is reported as an encoding error rather than returning null.
		if(returnValue==null){
			returnValue = buildErrorObject(c_CANNOT_ENCODE_JSON, "Unexpected error while parsing JSON response.");
		}

		//- log request execution time if known operation requested 
		if(componentName != null && requestName != null){
			Date endTime = new Date();
			returnValue.put("responseTimeMS", endTime.getTime() );
			long totalDelay = (endTime.getTime() - requestTS );
			long execDelay = (endTime.getTime() - beginExecTS );
			//- warning if responseTimeMS delay is over 1 s
			if( totalDelay > IJSComponent.c_EXEC_THRESHOLD) {
				PERF_LOGGER.warn("==PERF== JSON api exec delay overthreshold t= {} ms, e= {} ms for : {}.{}", 
						totalDelay, execDelay, componentName, requestName);
			}
			else{
				PERF_LOGGER.debug("==PERF== JSON api exec delay normal t= {} ms, e= {} ms for : {}.{}", 
						totalDelay, execDelay, componentName, requestName );
			}
		}
		// Every reply, including error objects, gets this instance appended to its "path" trace.
		addTraceInfo(returnValue);
		return returnValue;
	}

	/**
	 * Execute a request from an already decoded JSON object.
	 * @param jsonAction already decoded JSON object
	 * @return created object
	 */
	public ObjectNode executeRequest(final ObjectNode jsonAction) {

		ObjectNode returnValue=null;
		//- time logging 
		long requestTS = 0;
		long beginExecTS = 0;
		Date now = new Date();
		requestTS = now.getTime();
		beginExecTS = requestTS;
		//- operation to log
		String componentName = null;
		String requestName = null;
		
		// Same flow as the string variant but without parse handling; the caller's node is
		// modified in place.
		jsonAction.put("errorCode", AbstractJSComponent.c_OK);				
		JsonNode compNode = jsonAction.get("component"); 
		if(compNode != null && compNode.asText() != null && !"".equals(compNode.asText())){ 
			componentName = compNode.asText();
		    IJSComponent comp = s_componentMap.get(componentName); 
		    //- retrieve request time from JSON or use the default
			JsonNode sn  = jsonAction.get("requestTimeMS");
		    if(sn != null && sn.isNumber()   ){
				requestTS = sn.asLong();
			}	
		    JsonNode rn  = jsonAction.get("request");
		    if(rn != null && rn.isTextual()  ){
		    	requestName = rn.asText();
		    }
		    
		    if(comp != null){
				returnValue = comp.doRequest( jsonAction );	
			}
			else{
				// Help  
				returnValue = buildComponentsHelp( jsonAction, c_CMP_UNKNOWN, "No mapping for component name:"+ compNode.asText());
			}				    

		    //-- remove input parameters
		    jsonAction.remove("parameters");				
		}
		else{ // Help  
			returnValue = buildComponentsHelp(jsonAction, c_CMP_FIELD_MISSING, "Missing field 'component' in JSON request");
		}

		if(returnValue==null){
			returnValue = buildErrorObject(c_CANNOT_ENCODE_JSON, "Unexpected error while parsing JSON response.");
		}

		//- log request execution time if known operation requested 
		if(componentName != null && requestName != null){
			Date endTime = new Date();
			returnValue.put("responseTimeMS", endTime.getTime() );
			long totalDelay = (endTime.getTime() - requestTS );
			long execDelay = (endTime.getTime() - beginExecTS );
			//- warning if responseTimeMS delay is over 1 s
			if( totalDelay > IJSComponent.c_EXEC_THRESHOLD) {
				PERF_LOGGER.warn("==PERF== JSON api exec delay overthreshold t= {} ms, e= {} ms for : {}.{}", 
						totalDelay, execDelay, componentName, requestName);
			}
			else{
				PERF_LOGGER.debug("==PERF== JSON api exec delay normal t= {} ms, e= {} ms for : {}.{}", 
						totalDelay, execDelay, componentName, requestName );
			}
		}
		addTraceInfo(returnValue);
		return returnValue;
	}



	/**
	 * Turns the request itself into the reply, adding the error, the expected fields and a
	 * description of every registered component.
	 */
	private ObjectNode buildComponentsHelp( final ObjectNode root, final int errorCode, final String errMsg) {
		root.put("errorCode", errorCode);				
		root.put("message",  errMsg );				

		ArrayNode fields = s_json_factory.arrayNode();
		fields.add("component");
		fields.add("request");
		fields.add("parameters");	
		fields.add("source");				

		ArrayNode cmp = s_json_factory.arrayNode();
		for(Map.Entry<String, IJSComponent> e : s_componentMap.entrySet()){
			//- build help for all registered components
			ObjectNode c = s_json_factory.objectNode();
			c.put(e.getKey(), e.getValue().getDescription()  );
			cmp.add( c );
		}		

		ObjectNode resp = s_json_factory.objectNode();
		resp.set("fields",  fields );
		resp.set("components",  cmp );
		root.set("response",  resp );
		return root;
	}

	public void init(final INotifManager nm){
		// Singleton! Proper initialization
		GetObjectMapper();

		//- Scan all local components 
		if(s_SCSServiceLoader==null){
			// Components are discovered once per JVM through ServiceLoader; a second manager does
			// not rescan.
			s_SCSServiceLoader = ServiceLoader.load(IJSComponent.class);

			// Register discovered components.
			try{
				for(Iterator<IJSComponent> components = s_SCSServiceLoader.iterator(); components.hasNext();) {
					try{
						// ServiceConfigurationError from a single provider is caught here so one
						// broken component does not stop loading the rest.
						IJSComponent c = components.next();
						c.setNotifManager(nm);						
						LOGGER.info("JSComponentManager adding component: {}", c.getName());

						// Components are keyed by getName(); a duplicate name replaces the earlier
						// one.
						s_componentMap.put( c.getName() , c);
					}
					catch(ServiceConfigurationError serviceError) {
						LOGGER.error("JSComponentManager error during component init", serviceError);
						LOGGER.trace("JSComponentManager details:", serviceError);
					}
				}
			}
			catch(ServiceConfigurationError serviceError) {
				LOGGER.error("JSComponentManager error during init", serviceError);
				LOGGER.trace("JSComponentManager details:", serviceError);
			}			

		}
	}
	
	/**
	 * A callback URL chosen by a client is called only over http or https, and only on a host
	 * listed in the comma separated system property scadasoft.callback.hosts (none by default).
	 * @param callback URL given by the client
	 * @return true if it may be called
	 */
	public static boolean isCallbackAllowed(final String callback) {
		try {
			URL url = new URL(callback);
			return ("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))
					&& Arrays.asList(System.getProperty("scadasoft.callback.hosts", "").split(",")).contains(url.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * add info to the trace of request
	 * @param jsrequest request or response receiving the trace info
	 */
	public static void addTraceInfo(final ObjectNode jsrequest){
		ArrayNode pathArray;
		JsonNode o = jsrequest.get("path");
		// A missing path gets a new array; an existing non array path is left untouched and no
		// trace is added.
		if(o==null)
		{
			// no trace, create array an insert it
			pathArray = s_json_factory.arrayNode();
			jsrequest.set("path", pathArray);
		}
		else if ( o instanceof ArrayNode)
		{
			// directly add in the array
			pathArray = (ArrayNode)o;
		}else
		{
			// path exists but is not an array, something is wrong, exit
			return;
		}
		// Each response gets its own copy of the instance info, stamped with its own "ts".
		pathArray.add(s_instanceInfo.deepCopy().put("ts", System.currentTimeMillis()));
	}
}
