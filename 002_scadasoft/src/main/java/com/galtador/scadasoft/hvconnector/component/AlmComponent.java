/*
 * Exposes alarm-server operations as named JSON requests, one per do* method with an
 * @SCSJSONRequest annotation. Each method reads its inputs with the base-class getters and
 * forwards them to the ScsAlmServicesProxy that doComponentInit creates, so that method must run
 * before any handler. Every handler first checks isConnected and, when it is false, returns a
 * c_SERVER_NOT_CONNECTED error object without contacting the server. The integer-returning calls
 * treat a negative result as failure and pass it on as the error code, GetMessageFormat fails on a
 * null format instead, and any Throwable from the proxy becomes a c_UNKNOWN_SERVER_ERROR object.
 * Success replies are small JSON objects built from the shared factory in JSComponentMgr.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsAlmServicesProxy;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Class Description: This component gives access to the alarm services of the AlmServer
 * 
 */
public class AlmComponent extends AbstractJSComponent {

	/*
	 * The logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AlmComponent.class);

	/*
	 * Bus related attributes
	 */
	private ScsAlmServicesProxy m_almService = null;

	/*
	 * Others
	 */
	private static final String C_NOTCONNECTED_ERROR_MSG = "AlmComponent FAILURE: no connection to AlmServer";	


	/**
	 * Creates the proxy to the server registered as AlmServer in the environment given by
	 * getRemoteEnv; m_almService is null until then, and every handler calls isConnected on it, so
	 * handlers depend on this having run.
	 */
	@Override
	/**
	 * This method is called when initializing the component
	 * 
	 * @see com.galtador.scadasoft.jsoncomponent.AbstractJSComponent#doComponentInit()
	 */
	protected void doComponentInit() {
		m_almService = new ScsAlmServicesProxy(SCSConfManager.instance().getRemoteEnv(), "AlmServer");
	}	

	/**
	 * Name of the component
	 *
	 * @see com.galtador.scadasoft.jsoncomponent.IJSComponent#getName()
	 */
	public String getName() {
		return "AlmComponent";
	}

	/**
	 * Description returned by getDescription
	 *
	 * @see com.galtador.scadasoft.jsoncomponent.IJSComponent#getDescription()
	 */
	public String getDescription() {
		return "Use this component to access all alarms services.";
	}

	/**
	 * Acknowledges one alarm by its id string, passing the caller's sourceId with the comment and
	 * user id; the annotation declares alarmId mandatory and the other two optional with defaults
	 * "" and 0. On success the reply is {"msg": "alarm acknowledged"}.
	 */
	@SCSJSONRequest (value = "AckAlarm",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doAckAlarm(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		// alarmId is read as a single string here, while the plural handlers read the same key as
		// an array.
		String alarmId = getStringParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//ack this alarm
		try{    	
			// Only a negative code is a failure; zero and positive results both lead to the
			// success reply.
			int ret = m_almService.ackAlarm(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("AckAlarm failed with code {}", ret);
				// The server's code is reused as the reply's error code, so a return of -3 gives
				// error code -3 and a message ending in "(-3)".
				return buildErrorObject(ret, "AlmComponent:AckAlarm FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "alarm acknowledged");			
			return resp;
		}
		catch(Throwable t){
			// Catching Throwable turns runtime exceptions and errors from the proxy call into a
			// c_UNKNOWN_SERVER_ERROR reply whose text includes the exception message.
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Batch form of AckAlarm: alarmId is declared as an array, and all ids go to the server in a
	 * single ackAlarms call.
	 */
	@SCSJSONRequest (value = "AckAlarms",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doAckAlarms(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		// Read with getStringArrayParam to match the ARRAY type declared for alarmId.
		String[] alarmId = getStringArrayParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//ack these alarms
		try{    	
			// One return code covers the whole batch, so the reply carries no per-id result.
			int ret = m_almService.ackAlarms(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("AckAlarms failed with code {}", ret);
				return buildErrorObject(ret, "AlmComponent:AckAlarms FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "alarms acknowledged");			
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Shelves one alarm through shelveAlarm, with the same inputs and checks as AckAlarm; success
	 * returns {"msg": "Alarm shelved"}.
	 */
	@SCSJSONRequest (value = "ShelveAlarm",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doShelveAlarm(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String alarmId = getStringParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//shelve this alarm
		try{    	
			// Same sign rule as the ack call: a result below zero becomes an error object carrying
			// that code.
			int ret = m_almService.shelveAlarm(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("ShelveAlarm failed with code {}", ret);
				return buildErrorObject(ret, "AlmComponent:ShelveAlarm FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "Alarm shelved");			
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}

	/**
	 * Batch form of ShelveAlarm: the alarmId array is sent whole to shelveAlarms, and one code
	 * decides the reply.
	 */
	@SCSJSONRequest (value = "ShelveAlarms",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doShelveAlarms(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String[] alarmId = getStringArrayParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//shelve these alarms
		try{    	
			// The comment and user id apply to every id in the array, since they are single values
			// sent alongside it.
			int ret = m_almService.shelveAlarms(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("ShelveAlarms failed with code {}", ret);
				return buildErrorObject(ret, "AlmComponent:ShelveAlarms FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "Alarms shelved");			
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}

	/**
	 * Reverses a shelve for one alarm through unshelveAlarm, with the same parameters, connection
	 * check and error mapping as ShelveAlarm.
	 */
	@SCSJSONRequest (value = "UnshelveAlarm",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doUnshelveAlarm(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String alarmId = getStringParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//unshelve this alarm
		try{    	
			int ret = m_almService.unshelveAlarm(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("UnshelveAlarm failed with code {}", ret);
				return buildErrorObject(ret, "AlmComponent:UnshelveAlarm FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "Alarm unshelved");			
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Batch form of UnshelveAlarm; as with the other array handlers, a single return code covers
	 * every id.
	 */
	@SCSJSONRequest (value = "UnshelveAlarms",
	inputParam = {
			@SCSJSONParameter (value = "alarmId",     type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
			@SCSJSONParameter (value = "comment",    type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
			@SCSJSONParameter (value = "inUserId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")
	}
	)
	public ObjectNode doUnshelveAlarms(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String[] alarmId = getStringArrayParam("alarmId", req);		   
		int inUserId = getIntParam("inUserId", req);		   
		String comment = getStringParam("comment", req);		   

		//unshelve these alarms
		try{    	
			int ret = m_almService.unshelveAlarms(alarmId, sourceId, comment, inUserId);

			if(ret < 0){		

				LOGGER.error("UnshelveAlarms failed with code {}", ret);
				return buildErrorObject(ret, "AlmComponent:UnshelveAlarms FAILURE: AlmServer return errorcode (" + ret +")");
			}

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			resp.put("msg", "Alarms unshelved");			
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doAckAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Reports an external alarm against a point alias, using a class id and configFileName.
	 * isAlarm is declared with default true, objectId and extSourceId with default 0, and the two
	 * ISO8601 times are optional. Unlike the ack and shelve handlers, sourceId is not forwarded to
	 * the server.
	 */
	@SCSJSONRequest (value = "NotifyExternalAlarm",
	inputParam = {
			@SCSJSONParameter (value = "configFileName",  type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "classId",  type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true),
			@SCSJSONParameter (value = "pointAlias",  type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "objectId",    type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
			@SCSJSONParameter (value = "extSourceId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
			@SCSJSONParameter (value = "isAlarm",     type = SCSJSONParameter.SCSJSONParamType.BOOLEAN, mandatory = false, defaultValue = "true"),
			@SCSJSONParameter (value = "message",     type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "acqTime",    type = SCSJSONParameter.SCSJSONParamType.ISO8601, mandatory = false),
			@SCSJSONParameter (value = "eqptTime",   type = SCSJSONParameter.SCSJSONParamType.ISO8601, mandatory = false)
	}
	)
	public ObjectNode doNotifyExternalAlarm(ObjectNode req, String sourceId){
		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String configFileName = getStringParam("configFileName", req);		   
		int classId = getIntParam("classId", req);
		String pointAlias = getStringParam("pointAlias", req);
		String message = getStringParam("message", req);
		int objectId = getIntParam("objectId", req);		   
		int extSourceId = getIntParam("extSourceId", req);		   
		// Read only to be passed through; it decides neither which call is made nor the shape of
		// the reply.
		boolean isAlarm = getBoolParam("isAlarm", req);		   
		// Both times are parsed into Date values here, though they are sent only when the extended
		// call is chosen below.
		Date acqTime = getDateParam("acqTime", req);
		Date eqptTime = getDateParam("eqptTime", req);
		// Presence is tested on the raw nodes, and the Ext variant is used only when both acqTime
		// and eqptTime appear in the request. A request with just one of them takes the basic
		// call, and that time is not sent.
		boolean useExtApi = ((getParamNode("acqTime", req, null) != null) && (getParamNode("eqptTime", req, null) != null));

		LOGGER.info("acqTime:" + acqTime + " " + acqTime.getTime() + " eqptTime:" + eqptTime + " " + eqptTime.getTime());

		//notify this alarm
		try{    	

			// Always overwritten by one of the two calls that follow; the Ext call takes eqptTime
			// before acqTime, both as epoch milliseconds from Date.getTime.
			int ret = 0;

			//do the appropriate call
			if(useExtApi)ret =  m_almService.notifyExternalAlarmExt(configFileName, classId, pointAlias, objectId, extSourceId, isAlarm, message, eqptTime.getTime(), acqTime.getTime());
			else ret =  m_almService.notifyExternalAlarm(configFileName, classId, pointAlias, objectId, extSourceId, isAlarm, message);				

			//check for error code
			if(ret < 0){		

				// The -2 case names configFileName in the message; any other negative code, such
				// as -5, gets the generic text ending in "(-5)".
				LOGGER.error("notifyExternalEvent failed with code {}", ret);

				//-2 means the config file was not found
				if(ret == -2) return buildErrorObject(ret, "AlmComponent:doNotifyExternalAlarm FAILURE: cannot find config file named: " + configFileName);
				else return buildErrorObject(ret, "AlmComponent:doNotifyExternalAlarm FAILURE: AlmServer return errorcode (" + ret +")");
			}

			// Success here is an empty JSON object, without the msg field that the ack and shelve
			// replies carry.
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doNotifyExternalAlarm FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Same flow as NotifyExternalAlarm for an event: there is no isAlarm parameter, and the call
	 * goes to notifyExternalEvent or notifyExternalEventExt.
	 */
	@SCSJSONRequest (value = "NotifyExternalEvent",
	inputParam = {
			@SCSJSONParameter (value = "configFileName",  type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "classId",  type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true),
			@SCSJSONParameter (value = "pointAlias",  type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "objectId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
			@SCSJSONParameter (value = "extSourceId", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
			@SCSJSONParameter (value = "message", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "acqTime", type = SCSJSONParameter.SCSJSONParamType.ISO8601, mandatory = false),
			@SCSJSONParameter (value = "eqptTime", type = SCSJSONParameter.SCSJSONParamType.ISO8601, mandatory = false)			
	}
	)
	public ObjectNode doNotifyExternalEvent(ObjectNode req, String sourceId){

		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String configFileName = getStringParam("configFileName", req);		   
		int classId = getIntParam("classId", req);
		String pointAlias = getStringParam("pointAlias", req);
		String message = getStringParam("message", req);
		int objectId = getIntParam("objectId", req);		   
		int extSourceId = getIntParam("extSourceId", req);		   
		Date acqTime = getDateParam("acqTime", req);
		Date eqptTime = getDateParam("eqptTime", req);
		// As in the alarm handler, the Ext call is used only when both time nodes are present; a
		// lone acqTime or eqptTime is dropped.
		boolean useExtApi = ((getParamNode("acqTime", req, null) != null) && (getParamNode("eqptTime", req, null) != null));

		LOGGER.info("acqTime:" + acqTime + " " + acqTime.getTime() + " eqptTime:" + eqptTime + " " + eqptTime.getTime());

		//notify this event
		try{    	
			int ret = 0;

			//do the appropriate call
			if(useExtApi)ret =  m_almService.notifyExternalEventExt(configFileName, classId, pointAlias, objectId, extSourceId, message, eqptTime.getTime(), acqTime.getTime());
			else ret =  m_almService.notifyExternalEvent(configFileName, classId, pointAlias, objectId, extSourceId, message);

			//check for error code
			if(ret < 0){		

				LOGGER.error("notifyExternalEvent failed with code {}", ret);

				//-2 means the config file was not found
				if(ret == -2) return buildErrorObject(ret, "AlmComponent:doNotifyExternalEvent FAILURE: cannot find config file named: " + configFileName);
				else return buildErrorObject(ret, "AlmComponent:doNotifyExternalEvent FAILURE: AlmServer return errorcode (" + ret +")");
			}

			// An empty object signals success, matching NotifyExternalAlarm.
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();	
			return resp;
		}
		catch(Throwable t){
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doNotifyExternalEvent FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}	

	/**
	 * Fetches the message format string defined for classId in configFileName, with isAlarm
	 * declared with default true; the annotation's outputParam declares the single format field of
	 * the reply.
	 */
	@SCSJSONRequest (value = "GetMessageFormat",
	inputParam = {
			@SCSJSONParameter (value = "configFileName",  type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter (value = "classId",  type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true),
			@SCSJSONParameter (value = "isAlarm", 	   type = SCSJSONParameter.SCSJSONParamType.BOOLEAN, mandatory = false, defaultValue = "true")
	},
	outputParam = 
		@SCSJSONParameter (value = "format", type = SCSJSONParameter.SCSJSONParamType.STRING)
	)
	public ObjectNode doGetMessageFormat(ObjectNode req, String sourceId){

		//check connection to AlmServer
		if(!m_almService.isConnected()){
			LOGGER.error(C_NOTCONNECTED_ERROR_MSG);
			return buildErrorObject(c_SERVER_NOT_CONNECTED, C_NOTCONNECTED_ERROR_MSG);
		}

		String configFileName = getStringParam("configFileName", req);		   
		int classId = getIntParam("classId", req);
		boolean isAlarm = getBoolParam("isAlarm", req);		

		//get the message format
		try{    	
			// This call returns a string, not a code, so the negative-code check of the other
			// handlers does not apply.
			String msg =  m_almService.getMessageFormat(configFileName, classId, isAlarm);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			// A null format is the only failure result here; for classId 7 the error reads "cannot
			// find format for classID: 7 in file: " followed by configFileName, under code
			// c_UNKNOWN_SERVER_ERROR.
			if(msg != null) resp.put("format", msg);
			else return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doGetMessageFormat FAILURE: cannot find format for classID: " + classId + " in file: " + configFileName);

			return resp;
		}
		catch(Throwable t){
			// Exceptions from the lookup are reported apart from the null case, with the exception
			// text in the message.
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AlmComponent:doGetMessageFormat FAILURE: error when calling AlmServer: " + t.getMessage());
		}     
	}
}
