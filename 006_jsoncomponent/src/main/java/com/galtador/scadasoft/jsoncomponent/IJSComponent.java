package com.galtador.scadasoft.jsoncomponent;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Interface to describe component which provides methods invokable by clients through a JSON message.
 * The json format is:
 * <pre>
 * {
 * 	component:"Name of this component",
 *  path:[
 *    {
 *    	component:"Name of sub component defined in this componenent in which you want send the request",
 *      path:[
 *        {
 *      	component:"Name of sub-sub component defined in sub component indicated above",
 *        	path[...]
 *        	request:"name of the request handled by sub-sub component, must be set with or without parameters",
 *        	requestTimeMS:"time which indicate the date of the request, in millisecond since 1970 UTC",
 *        	parameters:{
 *          	... list of parameters, as a json object, of the request handled by the sub-sub-component ...
 *          },
 *          uuid:"the value you like, to make correspondence between request and response/error",
 *        	response:{
 *          	... result in json of the request handled ...
 *          },
 *          responseTimeMS:"time which indicate the date of the response, in millisecond since 1970 UTC",
 *        	errorCode:numberindicating error occurs at execution request handled,
 *        	message:"text which indicate error, if error code is not 0",
 *      }
 *    }
 * }
 * </pre>
 */
public interface IJSComponent {
	/**
	 * String used for "component" field in json message. Should be "component".
	 */
	public final static String c_JSON_COMPONENT_ARG = "component";
	/**
	 * String used as subnode to indicate a sub-component. Should be "path".
	 */
	public final static String c_JSON_PATH_ARG = "path";
	/**
	 * String used for "request" field in json message. Should be "request".
	 */
	public final static String c_JSON_REQUEST_ARG = "request";
	/**
	 * String used for "requestTimeMS" field in json message. Should be "requestTimeMS".
	 */
	public final static String c_JSON_REQUEST_TIME_ARG = "requestTimeMS";
	/**
	 * String used for "parameters" field in json message. Should be "parameters".
	 */
	public final static String c_JSON_REQUEST_PARAM_ARG = "parameters";
	/**
	 * String used for "source" field in json message. Should be "source".
	 */
	public final static String c_JSON_SOURCE_ARG = "source";
	/**
	 * String used for "response" field in json message. Should be "response".
	 */
	public final static String c_JSON_RESPONSE_ARG = "response";
	/**
	 * String used for "responseTimeMS" field in json message. Should be "responseTimeMS".
	 */
	public final static String c_JSON_RESPONSE_TIME_ARG = "responseTimeMS";
	/**
	 * String used for "errorCode" field in json message. Should be "errorCode".
	 */
	public final static String c_JSON_ERRORCODE_ARG = "errorCode";
	/**
	 * String used for "message" field in json message. Should be "message".
	 */
	public final static String c_JSON_MESSAGE_ARG = "message";
	/**
	 * String used for "uuid" field in json message. Should be "uuid".
	 */
	public final static String c_JSON_UUID_ARG = "uuid";
	
	/**
	 * String used for "topic" field in json message. Should be "topic".
	 */
	public final static String c_JSON_STOMP_TOPIC_ARG = "topic";
	
	/**
	 * String used for "destination" field in json message. Should be "destination".
	 */
	public final static String c_JSON_STOMP_DESTINATION_ARG = "destination";
	
	/**
	 * String used for "unsubrequest" field in json message. Should be "unsubrequest".
	 */
	public final static String c_JSON_STOMP_UNSUBREQUEST = "unsubrequest";
	
	/**
	 * Execution time threshold.
	 */
	public final static long c_EXEC_THRESHOLD = 1000;
	
	/**
	 * The internal name of the component.
	 * @return name of the component.
	 */
	public abstract String getName();
	
	/**
	 * Service description.
	 * @return A description of service provided by the component.
	 */
	public abstract String getDescription();
	
	/**
	 * Handle the JSON request.
	 * @param req JSON object describing the request and place holder for response.
	 * @return the same JSON object but a few elements are modified. (Essentialy the response, errorCode and message)
	 */
	public abstract ObjectNode doRequest(ObjectNode req);
	
	/**
	 * Set the notifier manager to use for sending notification.
	 * @param notifMgr notifier manager to use to send notification.
	 */
	public void setNotifManager(INotifManager notifMgr);
	
	/**
	 * Request description from component
	 * @param requestid
	 * @return json description
	 */
	public ObjectNode requestHelp(String requestid);
}
