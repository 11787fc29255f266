package com.galtador.scadasoft.hvconnector.operation;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.common.execution.NamedThreadFactory;
import com.galtador.hv.common.tools.XMLTool;
import com.galtador.hv.data.tools.bean.BeanEditor;
import com.galtador.hv.data.tools.bean.BeanManipulationException;
import com.galtador.hv.data.tools.finder.FinderSpringImpl;
import com.galtador.hv.data.tools.finder.IFinder;
import com.galtador.hv.data.tools.helper.ModelConstants;
import com.galtador.hv.data.tools.helper.operation.IOperationHelper;
import com.galtador.hv.data_v1.alarm.operation.AbstractAlarmOperationRequestType;
import com.galtador.hv.data_v1.alarm.operation.AlarmAckRequest;
import com.galtador.hv.data_v1.alarm.operation.AlarmResetRequest;
import com.galtador.hv.data_v1.alarm.operation.RemoveAlarmFromServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ReturnAlarmToServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ShelveAlarmRequest;
import com.galtador.hv.data_v1.alarm.operation.UnshelveAlarmRequest;
import com.galtador.hv.data_v1.attribute.StringAttributeType;
import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.api.operation.responder.IOperationResponderCallback;
import com.galtador.scadasoft.data.config.equipment.operation.OpSCADARequest;
import com.galtador.scadasoft.data.exchange.entity.alarm.OperationLongNotifType;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.hvconnector.subscription.NotificationFactory;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.services.proxy.ScsAlmServicesProxy;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class implements how SCADAsoftConnector deals with Hypervisor operation request. 
 * Basically, it performs these tasks:
 *  <li> it instanciates the communication with the SCS alarm server </li>
 *  <li> it gives an access to methods to send back the operation response (eg sendOperationResponse)</li>
 *  <li> it registers and dispatches the hypervisor operation requests to the correct executor (an executor
 * is in charge of the actual execution of the operation request and responding to the operation request)</li>
 *  <li> it manages various aspects for long running operations (building notifications, ...)</li>
 *  <li> it maintains different cache accessor related to hypervisor type classes.</li>
 */


public class SCSOperationResponder implements IOperationResponderCallback, INotifManager {

	private final static Logger s_logger = LoggerFactory
			.getLogger(SCSOperationResponder.class);
	private static final  String LOG_PREFIX = "[SCSOperationResponder] ";
	
	/** used to execute alarm management operation like ACK, RESET...*/
	private ScsAlmServicesProxy m_alarmService = null;

	/** helper to execute asynchronous calls... */
	private ScheduledExecutorService m_schedulerService = null;

	/** map that lets register an operation executor to the operation equipement name */
	private Map<String, Class<? extends IOperationExecutor>> m_executorBuilderMap = new HashMap<String, Class<? extends IOperationExecutor>>();

	/**  basically it contains the number of long operation event sent (we need to increase the pseudo timestamp...)*/
	private Map<String, Long> m_notifCounter = new HashMap<String, Long>();

	/**  this list is used in order to stop running long operation when BA is stopped*/
	private Set<IJSNotifier> m_longRunningOperations = new HashSet<IJSNotifier>();

	/**  Control command executor */
	private CtlCmdExecutor m_ctlExec = null;

	/** Datapoint command executor */
	private DpcEqpExecutor m_dpcExec = null;
	
	/** raw SCADA based executor */
	private SCADAExecutor m_SCADAExec = null;

	/**
	 * This constructor initialize the structures used to store the correspondance between hypervisor request and response types.
	 * Eventually it initializes the communication to the SCADAsoft alarm server (ScsAlmServicesProxy )
	 * if it is configured in the connector configuration file
	 */
	public SCSOperationResponder() {
		// The request/response tables are built before the alarm proxy, so they exist even when no
		// alarm server is configured.
		initialize();
		
		//initialize the communication with the SCADAsoft alarm server through the set object (ScsAlmServicesProxy object)
		if (  SCSConfManager.instance().getAlmServerName() != null) {
			// Without an alarm server name there is no proxy, and every alarm operation then
			// answers FAILURE.
			m_alarmService = new ScsAlmServicesProxy(
					SCSConfManager.instance().getRemoteEnv(),  SCSConfManager.instance().getAlmServerName());
		}
	}

	/**
	 * Allows to register some operation executor user class to the operation responder.
	 * The responder will build an instance of the declared class (with an empty constructor) 
	 * when the operation is referenced with the name given
	 * @param a_name	name used in the operation configuration to recognize the executor
	 * @param _class	user class executing the operation
	 */
	public void register(String a_name,
			Class<? extends IOperationExecutor> _class) {
		m_executorBuilderMap.put(a_name, _class);
	}

	/** 
	 * Generic method used to dispatch operation request received by the connection (based on the class of the request object) to right request processor.
	 *  This generic method can receive alarm management operation or generic equipment operation (at the end only one call the specific processing method)
	 * @param a_correlationID	unique identifier of the request in order to identify the context of the request
	 * @param operationRequest	object that contains some hypervisor request that the BA have to process
	 */
	public void onOperationRequestReception(UUID a_correlationID, AbstractOperationRequestType operationRequest) {
		// A null request is dropped without any response. A request that is neither an alarm nor
		// an equipment operation is also ignored.
		if ( operationRequest == null) return;
	      //sort the request according to its category in order to call the appropriate processing method  
	      if (operationRequest instanceof AbstractAlarmOperationRequestType) {
	         AbstractAlarmOperationRequestType req = (AbstractAlarmOperationRequestType) operationRequest;
	         alarmOperationRequestReception(a_correlationID,req);
	      }else if (operationRequest instanceof AbstractEquipmentOperationRequestType){
	         AbstractEquipmentOperationRequestType req = (AbstractEquipmentOperationRequestType) operationRequest;
	         eqptCommandRequestReception(a_correlationID,req);
	      }
	}
	
	public void onOperationRequestReception(AbstractOperationRequestType operationRequest) {
		// A null correlation ID means alarm operations send no response.
		onOperationRequestReception(null,operationRequest);
	}

	/** 
	 * this methods will execute an alarm operation request received through the hypervisor connection<br> 
	 * It is in charge of calling the right alarm management method<br> 
	 * Once the processing has been done, its calls the operation response method in order to complete the request management 
	 * @param a_correlationID the correlation ID associated to the request
 	 * @param alarmOperationRequest a specific alarm operation request (ack, shelving ...)
	 */
	public void alarmOperationRequestReception(UUID a_correlationID,AbstractAlarmOperationRequestType alarmOperationRequest) {

		s_logger.debug("SCADAsoft BA - Receives a request for an ALARM operation with correlation id [{}]",a_correlationID);
		// An alarm request of an unhandled subtype keeps this FAILURE status, which is then
		// reported.
		ResponseStatusTypeEnum returnStatus = ResponseStatusTypeEnum.FAILURE;
	    //check the alarm operation realization class in order to call the right sub-processing method
		if (alarmOperationRequest instanceof AlarmAckRequest) {
	      returnStatus = ackAlarmOperation(a_correlationID,(AlarmAckRequest) alarmOperationRequest);
	    }else if (alarmOperationRequest instanceof AlarmResetRequest) {
	      returnStatus = resetAlarmOperation(a_correlationID,(AlarmResetRequest) alarmOperationRequest);
	    }else if (alarmOperationRequest instanceof ShelveAlarmRequest) {
	      returnStatus = shelveAlarmOperation(a_correlationID,(ShelveAlarmRequest) alarmOperationRequest);
	    }else if (alarmOperationRequest instanceof UnshelveAlarmRequest) {
	      returnStatus = unshelveAlarmOperation(a_correlationID,(UnshelveAlarmRequest) alarmOperationRequest);
	    }else if (alarmOperationRequest instanceof RemoveAlarmFromServiceRequest) {
	       returnStatus = suspendAlarmOperation(a_correlationID,(RemoveAlarmFromServiceRequest) alarmOperationRequest);
	    }else if (alarmOperationRequest instanceof ReturnAlarmToServiceRequest) {
	       returnStatus = unsuspendAlarmOperation(a_correlationID,(ReturnAlarmToServiceRequest) alarmOperationRequest);
	    }
	
	    //Once the processing of the request has been done, send the response to the hypervisor connection
	    // if the correlationID is not null (i.e this call is synchronous)
	    if ( a_correlationID!= null) {
	       // Response is sent only when a correlation ID was given.
	       sendOperationResponse(alarmOperationRequest, returnStatus, null, a_correlationID);
	    }
	}

	/**
	 * This method unsuspend an alarm by calling the ScsAlmServicesProxy object alarmserver unshelving method
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name, the operation comment and
	 * the -2 code
	 * @param a_correlationID correlationID associated to this request
	 * @param unsuspendOpe specific return to service request (contains information about the alarm and the reason)
	 * @return SUCCESS or FAILURE depending the resut
	 */
	protected ResponseStatusTypeEnum unsuspendAlarmOperation(UUID a_correlationID, ReturnAlarmToServiceRequest unsuspendOpe) {

	     if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = unsuspendOpe.getEntityID();
	         String operator = unsuspendOpe.getOperatorID();
	         String comment = unsuspendOpe.getComment();
	         String creatorId = unsuspendOpe.getServiceOwnerID();

	         s_logger.debug("SCADAsoft BA - Suspend {} by operator {} creatoID {} comment '{}'",
		 		alarmId,operator,creatorId,comment);
   
            if (m_alarmService.unshelveAlarm(alarmId, operator, comment, -2) >= 0)
	            return ResponseStatusTypeEnum.SUCCESS;
         }else {
            s_logger.warn("SCADAsoft BA - cannot shelve alarm: not connected to SCS alarmserver");
         }
         return ResponseStatusTypeEnum.FAILURE;
   }
   
	/**
	 * This method suspend an alarm by calling the ScsAlmServicesProxy object alarmserver shelving method
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name, the operation comment and
	 * the -2 code
	 * @param a_correlationID correlationID associated to this request
	 * @param suspendOpe specific remove from service request (contains information about the alarm to suspend)
	 * @return SUCCESS or FAILURE depending the resut
	 */
	protected ResponseStatusTypeEnum suspendAlarmOperation(UUID a_correlationID, RemoveAlarmFromServiceRequest suspendOpe) {

	    if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = suspendOpe.getEntityID();
	         String operator = suspendOpe.getOperatorID();
	         String comment = suspendOpe.getComment();
	         String creatorId = suspendOpe.getServiceOwnerID();

	         s_logger.debug("SCADAsoft BA - Suspend {} by operator {} creatoID {} comment '{}'",
		 		alarmId,operator,creatorId,comment);
   
            // Removal from service is passed as a shelve with code -2, and the return to service
            // as an unshelve with the same code.
            if (m_alarmService.shelveAlarm(alarmId, operator, comment, -2) >= 0)
	            return ResponseStatusTypeEnum.SUCCESS;
         }else {
            s_logger.warn("SCADAsoft BA - cannot shelve alarm: not connected to SCS alarmserver");
         }
         return ResponseStatusTypeEnum.FAILURE;
	}

	/**
	 * This method unshelve an alarm by calling the ScsAlmServicesProxy object alarmserver unshelving method
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name, the operation comment and
	 * indicate that we want to unshelve the alarm
	 * @param a_correlationID correlationID associated to this request
	 * @param unshelveOpe specific unshelving request (contains information about the alarm to unshelf)
	 * @return SUCCESS or FAILURE depending the result
	 */
	protected ResponseStatusTypeEnum unshelveAlarmOperation(UUID a_correlationID,UnshelveAlarmRequest unshelveOpe) {

	     if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = unshelveOpe.getEntityID();
	         String operator = unshelveOpe.getOperatorID();
	         String comment = unshelveOpe.getComment();
	         String creatorId = unshelveOpe.getServiceOwnerID();

	         s_logger.debug("SCADAsoft BA - Unshelve {} by operator {} creatoID {} comment '{}'",
              		alarmId,operator,creatorId,comment);
          
             // Code 0 asks for a plain unshelve.
             if (m_alarmService.unshelveAlarm(alarmId, operator, comment, 0) >= 0)
	             return ResponseStatusTypeEnum.SUCCESS;
         }else {
            s_logger.warn("SCADAsoft BA - cannot unshelve alarm: not connected to SCS alarmserver");
         }
         return ResponseStatusTypeEnum.FAILURE;
	}

	/**
	 * This method shelves an alarm by calling the ScsAlmServicesProxy object alarmserver shelving method
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name, the operation comment and
	 * the shelving delay in seconds computed from the automatic unshelving date.
	 * Special coded values are transmitted to alarmserver through the HV connector interface by mean of a date
	 * whose milliseconds value is below 100: the code sent is the opposite of that value.<br>
	 * e.g a date of timestamp 1 is sent as -1
	 *  
	 * @param a_correlationID correlationID associated to this request
	 * @param shelveOpe specific shelving request (contains information about the alarm to shelf)
	 * @return SUCCESS or FAILURE depending the resut
	 */
	protected ResponseStatusTypeEnum shelveAlarmOperation(UUID a_correlationID, ShelveAlarmRequest shelveOpe) {

	     if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = shelveOpe.getEntityID();
	         String operator = shelveOpe.getOperatorID();
	         String comment = shelveOpe.getComment();
	         String creatorId = shelveOpe.getServiceOwnerID();
	         
	         // With no automatic unshelving date the code stays 0, and the log shows the current
	         // time as the unshelve time.
	         int userId = 0;
	         //compute the shelving delay from the automatic unshelving date filled in the request 
	         Date autoUnshelve = new Date();
	         if (shelveOpe.getAutomaticUnshelvingDate() != null) {
	        	autoUnshelve =  shelveOpe.getAutomaticUnshelvingDate().toGregorianCalendar().getTime();
	        	long v =autoUnshelve.getTime();
	        	// Dates below 100 ms after the epoch are not real deadlines but codes; the code
	        	// sent is the negated value, so a timestamp of 1 is sent as -1 and one of 0 as 0.
	        	// A date before the epoch also lands here and is sent as a positive number, e.g.
	        	// -5 becomes 5.
	        	if ( v <100) {
	        		userId = (int) ( v * -1L);
	        	}else {
	        		// Otherwise the code is the whole number of seconds from now to the unshelve
	        		// date, truncated toward zero. For example, a date 90 500 ms ahead gives 90,
	        		// and a date already past gives a negative value.
	        		userId = (int) ( (v - System.currentTimeMillis())/ 1000L );
	        	}
	         }
	         s_logger.debug("SCADAsoft BA - Shelve {} by operator {} creatoID {} comment '{}' unshelveTime '{}'",
	             		alarmId,operator,creatorId,comment,autoUnshelve.toString() );
	          
	             if (m_alarmService.shelveAlarm(alarmId, operator, comment, userId) >= 0)
		             return ResponseStatusTypeEnum.SUCCESS;
	         }else {
	            s_logger.warn("SCADAsoft BA - cannot shelve alarm: not connected to SCS alarmserver");
	         }
	         return ResponseStatusTypeEnum.FAILURE;
	}

	/**
	 * This method resets an alarm by calling the ScsAlmServicesProxy object alarmserver shelving method
	 * with the -1 code.
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name and the operation comment
	 * @param a_correlationID correlationID associated to this request
	 * @param resetOpe specific reset request
	 * @return SUCCESS or FAILURE depending the result
	 */
	protected ResponseStatusTypeEnum resetAlarmOperation(UUID a_correlationID,AlarmResetRequest resetOpe) {

	     if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = resetOpe.getEntityID();
	         String operator = resetOpe.getOperatorID();
	         String comment = resetOpe.getComment();
	         String creatorId = resetOpe.getServiceOwnerID();
	         Date clearDate = new Date();
	         if ( resetOpe.getClearDate() != null) {
	        	 clearDate = resetOpe.getClearDate().toGregorianCalendar().getTime();
	         }
	         int resCode = 0;
	         if ( resetOpe.getResolutionCode() != null) {
	        	 resCode = resetOpe.getResolutionCode().intValue();
	         }
	         s_logger.debug("SCADAsoft BA - Reset {} by operator {} creatoID {} comment '{}' clearDate '{}' resolution '{}'",
		 		alarmId,operator,creatorId,comment,clearDate.toString(),resCode);
	        
	         
	         int userId = -1;
	        	            
	         // clearDate and resCode only appear in the debug log. The proxy receives the id,
	         // operator, comment and code -1 through shelveAlarm.
	         if (m_alarmService.shelveAlarm(alarmId, operator, comment, userId) >= 0)
		         return ResponseStatusTypeEnum.SUCCESS;
	     } else {
	    	 s_logger.warn("SCADAsoft BA - cannot shelve alarm: not connected to SCS alarmserver");
	     }
	     return ResponseStatusTypeEnum.FAILURE;
   }

	/**
	 * This method ack an alarm by calling the ScsAlmServicesProxy object alarmserver ack method
	 * It will send to the AlarmServer The SCS alarm identifier, the operator name and the operation comment
	 * @param a_correlationID correlationID associated to this request
	 * @param ackOpe specific acknowledge request (contains information about the alarm to acknowledge)
	 * @return SUCCESS or FAILURE depending the resut
	 */
	private ResponseStatusTypeEnum ackAlarmOperation(UUID a_correlationID,AlarmAckRequest ackOpe) {

	     if ( m_alarmService != null && m_alarmService.isConnected() ) {
	         String alarmId = ackOpe.getEntityID();
	         String operator = ackOpe.getOperatorID();
	         String comment = ackOpe.getComment();
	         String creatorId = ackOpe.getServiceOwnerID();

	         s_logger.debug("SCADAsoft BA - Ack {} by operator {} creatoID {} comment '{}'",
	        		 alarmId,operator,creatorId,comment);
	        	            
	         if (m_alarmService.ackAlarm(alarmId, operator, comment, 0) >= 0)
		         return ResponseStatusTypeEnum.SUCCESS;
	     } else {
	    	 s_logger.warn("SCADAsoft BA - cannot ack alarm: not connected to SCS alarmserver");
	     }
	     return ResponseStatusTypeEnum.FAILURE;
	}

	/**
	 * This method finds the executor of an equipment operation and calls it. 
	 * If no executor is found, a FAILURE response is sent
	 * @param a_correlationID the correlation ID associated to the request
	 * @param eqptOperationRequest	object containing all information related to the command request
	 */
	public void eqptCommandRequestReception(UUID a_correlationID,AbstractEquipmentOperationRequestType eqptOperationRequest) {

		s_logger.debug("SCADAsoft BA - Receives a request for a command on equipment with correlation id [{}]",a_correlationID);
		
		//find the right command executor in order to call the write command method
		
         String cmdName = eqptOperationRequest.getClass().getCanonicalName();
        
    	 s_logger.debug("SCADAsoft BA - search how to execute command {}",cmdName);
    	 boolean hasError =true;
         String [] paramTab = {""};
         IOperationExecutor executor=null;
         // OpSCADARequest bypasses the configuration lookup and always goes to the shared SCADA
         // executor, with paramTab left as {""}.
         if (eqptOperationRequest instanceof OpSCADARequest ){
        	 if (m_SCADAExec == null) m_SCADAExec = new SCADAExecutor(this);
        	 executor = m_SCADAExec;
        	 
         }else {
	   		 //parameters are retrieved in a comma separated list, the executor name being the first element
	         String cmdConf = SCSConfManager.instance().getSCSConfFromHVOperation(cmdName);
	         if ( cmdConf != null ) {
	      	   paramTab = cmdConf.split(",");
	        
	    	   // split drops trailing empty strings, so "CtlCmdServer," yields one element and is
	    	   // rejected here, while "CtlCmdServer,x" yields two. The first element selects the
	    	   // executor and the whole array, name included, is passed to it.
	    	   if ( paramTab.length >= 2 ) {
	    		   executor = getExecutor(paramTab[0]);
	    	   }else {
	              s_logger.warn("SCADAsoft BA - command '{}' cannot decode conf '{}'",cmdName,cmdConf);
	    	   }
	         }
         }
     	 if (executor != null) {
     		//write the command or the operation object...
     		hasError =false;
    	   	executor.executeOperation(a_correlationID, 
    	   			eqptOperationRequest,
    	   			paramTab);
    	 }else {
         	s_logger.warn("SCADAsoft BA - no executor for command {}",cmdName);
     	 }
    	 
    	 // A FAILURE response is sent here even when the correlation ID is null, unlike the alarm
    	 // path, which sends nothing without one. When an executor is found, sending the response
    	 // is left to that executor.
    	 if ( hasError) {
 	    	sendOperationResponse(eqptOperationRequest, ResponseStatusTypeEnum.FAILURE, null, a_correlationID);
		 }
	}

	/**
	 * This method relates a registered user executor class to the execution name<br> 
	 * The registered classes are instantiated through their default (empty) constructor.
	 * If none is registered or it cannot be instantiated, the default executors are used
	 * ("CtlCmdServer", "DpcEqpServer" and "SCADARequest").
	 * @param execname Name of the executor declared by register methods
	 * @return instance of the execution handler dealing with the operation request or null
	 */

	@SuppressWarnings("deprecation")
	protected IOperationExecutor getExecutor(String execname) {
		IOperationExecutor exec = null;
		//try to execute the right constructor (declared by method "register") and 
		try {
			if (m_executorBuilderMap.get(execname) != null) {
				// A registered class yields a fresh instance on every call, through its
				// no-argument constructor. A registered name also takes precedence over the
				// built-in names below.
				exec = m_executorBuilderMap.get(execname).newInstance();
			}
		} catch (InstantiationException e) {
			s_logger.warn("SCADAsoft BA - cannot instantiate user class for operation executor {}", execname, e);
			exec = null;
		} catch (IllegalAccessException e) {
			s_logger.warn("SCADAsoft BA - illegal access while instantiating user class for operation executor {}", execname, e);
			exec = null;
		}

		//if we have not found an executor try to call the one by default
		if (exec == null) {
			// This point is reached when no class is registered under the name or its
			// instantiation failed, so a failing user class under a built-in name falls back to
			// the built-in executor. Built-in executors are created on first use and then reused
			// for every request.
			if ("CtlCmdServer".equals(execname)) {
				if (m_ctlExec == null)
					m_ctlExec = new CtlCmdExecutor();
				return m_ctlExec;
			} else if ("DpcEqpServer".equals(execname)) {
				if (m_dpcExec == null)
					m_dpcExec = new DpcEqpExecutor();
				return m_dpcExec;
			} else if ("SCADARequest".equals(execname)) {
				if (m_SCADAExec == null) m_SCADAExec = new SCADAExecutor(this);
				 return m_SCADAExec;
			}
		}
		return exec;
	}

	/**
	 * this method allows to send the response to a request made by Hypervisor
	 * @param a_request	object with the request made to the BA
	 * @param status the status (SUCCESS or FAILURE) of the request that must be sent to Hypervisor
	 * @param paramMap the key pair value to set up inside the response (may be null)
	 * @param a_correlationID id managed in order to return the response to the right side of the connector 
	 */
	public static void sendOperationResponse(AbstractOperationRequestType a_request,
			ResponseStatusTypeEnum status,
			Map<String, String> paramMap, UUID a_correlationID) {
		try {
			// status must not be null, because toString() is called on it. Only
			// HypervisorException is caught here.
			s_logger.debug("SCADAsoft BA - Send operation response... status: {}", status.toString());

			// With no connector nothing is sent and the request gets no response.
			Connector connector = SCSConfManager.instance().getConnector();
			if (connector != null) {
				IOperationHelper oh = connector.getOperationHelper();
				AbstractOperationResponseType resp = null;
				
				//create the basic response (it contains the status) and add some properties if the hash map is not null
				resp = oh.createOperationResponseFromRequest(a_request, status);
				if (resp != null && paramMap != null) {
					for (Map.Entry<String, String> entry : paramMap.entrySet()) {
						try {
							// beanEditor_ is static and built only by a responder's constructor,
							// so a non-empty paramMap needs a responder to have been constructed
							// first. A field that cannot be set is logged, and the response is
							// still sent with the remaining fields.
							beanEditor_.setValue(resp, entry.getKey(), entry.getValue());
						} catch (HypervisorException e) {
							s_logger.error("SCADAsoft BA - cannot set field {} in response: {}",entry.getKey(),e.getMessage());
							s_logger.error(LOG_PREFIX+e.getMessage(),e);
						}
					}
				}
				//actually send the response
				connector.respondOperation(a_correlationID, resp);
			}
		} catch (HypervisorException e) {
			s_logger.error("SCADAsoft BA - Error when sending operation response: {}", e.getMessage(), e);
		}
	}

	/**
	 * internal method that is used to replace the $... as the corresponding attribute identifier of the attribute inside the operation object <br>
	 * e.g suppose that operation has got an attribute named aSpecialOne containing the "iExecuteHere" BA construct string:<br>
	 *    <li>aCommand -> aCommand (just propagates)</li><br> 
	 *    <li>$aSpecialOne -> iExecuteHere (gets the attribute of the operation object</li><br> 
	 *    
	 * @param operationRequest the object containing the useful details of the operation request
	 * @param attributeName the name of the attribute in the operation object that must be retrieved (if start with $ sign)
	 * @return the string value of the attribute, the given name if it does not start with $, or null
	 */
	public static String getValueFromOperation(	AbstractEntityOperationRequestType operationRequest,
												String attributeName) {
		
		//check if the location is given through a reference to the operation request object (indicated by starting by $ sign)
		if (attributeName.charAt(0) == '$') {
			//in that case find the location associated with $...
			String opeParam = attributeName.substring(1);
			// The name began with '$', so the rest names a field of the request. With no
			// connector, or when the field cannot be read or is null, the result is null.
			Connector connector = SCSConfManager.instance().getConnector();
			if (connector != null) {

				IOperationHelper oh = connector.getOperationHelper();
				try {
					//if it succeeded, then change the value 
					Object att = oh.getValue(	operationRequest, opeParam);
					if ( att == null) return null;
					return att.toString();
					
				} catch (BeanManipulationException e) {
					s_logger.error("SCADAsoft BA - Error when getting value {} operation request: {}",
								attributeName,e.getMessage());
					s_logger.error(LOG_PREFIX+e.getMessage(),e);
				}
			}	
			return null;
		}
		// A name that does not start with '$' comes back unchanged. An empty name fails earlier,
		// in charAt(0).
		return attributeName;
	}
	
	/**************************************************************************************
	 * internal methods part related to beanEditotr_ ...
	 **************************************************************************************/
	
	/** pattern class name extension for the requests*/
	private static final String REQUEST_LOWER_CASE = "Request".toLowerCase();
	/** pattern class name extension for the responses*/
	private static final String RESPONSE_LOWER_CASE = "Response".toLowerCase();
	/** 1st level mapping of request and responses */
	private ConcurrentMap<Class<? extends AbstractOperationRequestType>, Class<? extends AbstractOperationResponseType>> mapping_;
	/** request mapping array */
	private Map<String, Class<? extends AbstractOperationRequestType>> requests_;
	/** response mapping array */
	private Map<String, Class<? extends AbstractOperationResponseType>> responses_;
	/** qname of the request and response types */
	private Map<QName, Class<?>> qNameMapping_;
	/** packages managed */
	private Set<String> managedPackages_;
	/** access structure used to access the bean model */
	private static volatile BeanEditor beanEditor_ = null;
	
	/**
	 * create a pair of request/response
	 * @param requestClassName
	 * @param responseClassName
	 */
	@SuppressWarnings("unchecked")
	private void fillMapping(final String requestClassName, final String responseClassName) {
		  try {
				ClassLoader requestClassLoader = AbstractOperationRequestType.class.getClassLoader();
				Class<? extends AbstractOperationRequestType> requestClass = (Class<? extends AbstractOperationRequestType>) requestClassLoader.loadClass(requestClassName);
				ClassLoader responseClassLoader = AbstractOperationRequestType.class.getClassLoader();
				Class<? extends AbstractOperationResponseType> responseClass = (Class<? extends AbstractOperationResponseType>) responseClassLoader.loadClass(responseClassName);
				  // Abstract and interface request types are kept out of the lookup maps, but
				  // their packages and those of their responses are still recorded as managed.
				  if(!Modifier.isAbstract(requestClass.getModifiers()) && !Modifier.isInterface(requestClass.getModifiers())) {
							requests_.put(requestClassName, requestClass);
							responses_.put(responseClassName, responseClass);
							mapping_.put(requestClass, responseClass);
							qNameMapping_.put(XMLTool.getQNameForType(requestClass), requestClass);
							qNameMapping_.put(XMLTool.getQNameForType(responseClass), responseClass);
					  }
					  managedPackages_.add(requestClass.getPackage().getName());
					  managedPackages_.add(responseClass.getPackage().getName());
		  } catch (ClassNotFoundException e) {
			  // A pair whose request or response class cannot be loaded is skipped; the rest of
			  // the discovery goes on.
			  s_logger.warn("Skipping operation couple [{}=>{}]", requestClassName, responseClassName);
			  s_logger.error(LOG_PREFIX+e.getMessage(),e);
		  }
	}

	/**
	 * initialize the structures that give access to the responses and the request entities of the Hypervisor model
	 */
	private void initialize() {
		//initialize mutable structures
		mapping_ = new ConcurrentHashMap<Class<? extends AbstractOperationRequestType>, Class<? extends AbstractOperationResponseType>>();
		requests_ = new ConcurrentHashMap<String, Class<? extends AbstractOperationRequestType>>();
		responses_ = new ConcurrentHashMap<String, Class<? extends AbstractOperationResponseType>>();
		qNameMapping_ = new HashMap<QName, Class<?>>();
		managedPackages_ = new HashSet<String>();
		//clear them...
		managedPackages_.clear();
		mapping_.clear();
		requests_.clear();
		responses_.clear();
		qNameMapping_.clear();
		//find out all operation request type and response type in this model
		IFinder finder = new FinderSpringImpl();
		Set<String> requestClassNames = finder.findClasses(ModelConstants.BASE_PACKAGES, AbstractOperationRequestType.class);
		Set<String> responseClassNames = finder.findClasses(ModelConstants.BASE_PACKAGES, AbstractOperationResponseType.class);
		// iterate on all discovered request types
		for(String requestClassName : requestClassNames) {
			// Names containing "Request" are handled here. The second branch only sees names that
			// have the lowercase "request" and no "Request". In each branch the "Response"
			// spelling is tried before "response".
			if( requestClassName.lastIndexOf("Request") != - 1) {
				// replace changes every occurrence in the fully qualified name, package segments
				// included, so the response name must match after all of them are replaced.
				String camelResponseClassName = requestClassName.replace("Request", "Response");
				String lowerResponseClassName = requestClassName.replace("Request", RESPONSE_LOWER_CASE);
				if(responseClassNames.contains(camelResponseClassName)) {
					this.fillMapping(requestClassName, camelResponseClassName);
				} else if (responseClassNames.contains(lowerResponseClassName)) {
					this.fillMapping(requestClassName, lowerResponseClassName);
				}
			} else if( requestClassName.lastIndexOf(REQUEST_LOWER_CASE) != - 1) {
				String camelResponseClassName = requestClassName.replace(REQUEST_LOWER_CASE, "Response");
				String lowerResponseClassName = requestClassName.replace(REQUEST_LOWER_CASE, RESPONSE_LOWER_CASE);
				if(responseClassNames.contains(camelResponseClassName)) {
					this.fillMapping(requestClassName, camelResponseClassName);
				} else if (responseClassNames.contains(lowerResponseClassName)) {
					this.fillMapping(requestClassName, lowerResponseClassName);
				}
			}
		}
		Collection<Class<?>> classes = new HashSet<Class<?>>(requests_.values());
		classes.addAll(responses_.values());
		try {
			// The editor is shared by all instances and is created only once, from the classes
			// found by the first responder. If it cannot be built it stays null and the next
			// constructed responder tries again.
			if(beanEditor_ == null) {
				beanEditor_ = new BeanEditor(classes);
			}
		} catch (BeanManipulationException e) {
			s_logger.error(LOG_PREFIX+e.getMessage(),e);
			e.printStackTrace();
		}
	}

	/**************** management of long operation **********************************/
	
	/**
	 * Stops all registered long running operations and the scheduler.
	 */
	public synchronized void stop() {
		for (IJSNotifier ope : m_longRunningOperations) {
			ope.stop();
		}
		m_longRunningOperations.clear();
		if ( m_schedulerService != null) {
			// shutdownNow also discards DELETE notifications still waiting their 10 s delay. A
			// later start() builds a new pool.
			m_schedulerService.shutdownNow();
			m_schedulerService = null;
		}
		
	}
	/**
	 * 
	 * starts the scheduler used to send the delayed long operation notifications.
	 */
	public synchronized void start() {
		// Calling start more than once keeps the existing pool of 5 threads.
		if ( m_schedulerService == null) m_schedulerService = Executors.newScheduledThreadPool(5,  new NamedThreadFactory("SCSOpe_sched"));
	}

	/**
	 * register a long operation in order to be able to stop just when the BA stop
	 */
	@Override
	public synchronized void registerLongRunningOpe(IJSNotifier lr) {
	     // Registered operations are stopped and forgotten by stop(). The set is guarded by this
	     // object's monitor, like the counter map.
	     m_longRunningOperations.add(lr);
	}
	
	/**
	 * unregister a long operation when it has ended its process
	 */
	@Override
	public synchronized void unregisterLongRunningOpe(IJSNotifier lr) {
	     m_longRunningOperations.remove(lr);
	}
	
	/**
	 * use the scheduleService in order to fire, 10 seconds later, 
	 * the DELETE NOTIFICATION of the long running operation  
	 * @param correlationId the operation identifier for the broadcast
	 */
	@Override
	public synchronized void stopLongOperation(String correlationId) {
	    OperationLongNotifType t = new OperationLongNotifType();
	    t.setId(correlationId);
	    if ( m_notifCounter.get(correlationId) !=null) {
	           // The counter is dropped at once, not when the delayed DELETE goes out, so an
	           // insert or update for the same ID after this point starts again at 1.
	           m_notifCounter.remove(correlationId);
	    }
	    final NotificationList notifList = NotificationFactory.buildNotifList(t, ElementModificationType.DELETE);
	    // The DELETE is sent 10 s later, and only if the scheduler is running. Before start() or
	    // after stop() it is silently not sent.
	    if ( m_schedulerService != null ) {
	        m_schedulerService.schedule(new Runnable(){
			         public void run() {
			            try {
			               Connector connector = SCSConfManager.instance().getConnector();
			             if ( connector != null) {
			                connector.sendNotification(notifList);
			             }
			            } catch (HypervisorException e) {
			               s_logger.error("SCADAsoft BA  - Error while sending the long operation delete notification : ", e);
			            }
			         }
		    }, 10, TimeUnit.SECONDS);
	    }
	}
	
	/**
	 * will create and send an INSERT operation long notification.
	 * It sets the component name, the data and the owner attributes of the notification
	 * @param correlationId the operation identifier for the notification
	 * @param componentName the component name
	 * @param resp the JSON notification content
	 * 
	 */
	@Override
	public synchronized void sendLongOperationInsert(String correlationId,String componentName,ObjectNode resp) {

	    if (  m_notifCounter.get(correlationId)  == null) {
	        m_notifCounter.put(correlationId,0L);
	    }
	    
	    // The pseudo timestamp counts notifications per correlation ID starting at 1, and insert
	    // and update share it. For example, an insert followed by two updates carries 1, 2 and 3.
	    long pseudoTimeStamp = m_notifCounter.get(correlationId)+1 ;
	    
	    m_notifCounter.put(correlationId,pseudoTimeStamp);
	    
	    OperationLongNotifType t = new OperationLongNotifType();

	    t.setId(correlationId);
	    
	    StringAttributeType cmpName = new StringAttributeType();
	    cmpName.setValid(true);cmpName.setValue(componentName);
	    cmpName.setTimestamp(pseudoTimeStamp);
	    t.setOpeId(cmpName);
		    
		StringAttributeType cmpData = new StringAttributeType();
		cmpData.setValid(true);
		cmpData.setValue(resp.toString());
		cmpData.setTimestamp(pseudoTimeStamp);
	    t.setData(cmpData);
	    
	    
	    // Insert is the only notification that carries the component name and the owner; updates
	    // carry data only.
	    StringAttributeType owner = new StringAttributeType();
	    owner.setValid(true);
	    owner.setValue(SCSConfManager.instance().getServiceOwnerID() );
	    owner.setTimestamp(pseudoTimeStamp);
	    t.setServiceOwnerID(owner);
	    // The service owner ID is used both as the owner and as the source.
	    t.setSourceID(owner);
	    
	    NotificationList notifList = NotificationFactory.buildNotifList(t, ElementModificationType.INSERT);

	    try {
	    	Connector connector = SCSConfManager.instance().getConnector();
	    	if ( connector != null) {
	    		connector.sendNotification(notifList);
	    	}
	    } catch (HypervisorException e) {
	       s_logger.error("SCADAsoft BA  - Error while sending the long operation notification : ", e);
	    }
	}
	
	/**
	 * will create and send an UPDATE operation long notification.
	 * It only sets the data attribute of the notification
	 * @param correlationId the operation identifier for the notification
	 * @param componentName the SCS component name
	 * @param resp the JSON notification content
	 * 
	 */
	@Override
	public synchronized void sendLongOperationUpdate(String correlationId,String componentName,ObjectNode resp) {

	    if (  m_notifCounter.get(correlationId)  == null) {
	        m_notifCounter.put(correlationId,0L);
	    }
	    long pseudoTimeStamp = m_notifCounter.get(correlationId)+1 ;
	    m_notifCounter.put(correlationId,pseudoTimeStamp);
	    
	    OperationLongNotifType t = new OperationLongNotifType();
	    t.setId(correlationId);
		    
		StringAttributeType cmpData = new StringAttributeType();
		cmpData.setValid(true);
		cmpData.setValue(resp.toString());
		cmpData.setTimestamp(pseudoTimeStamp);
	    t.setData(cmpData);
	    
	    
	    NotificationList notifList = NotificationFactory.buildNotifList(t, ElementModificationType.UPDATE);

	    try {
	    	
	       Connector connector = SCSConfManager.instance().getConnector() ;
	       if ( connector != null ) {
	    	   connector.sendNotification(notifList);
	       }
	    } catch (HypervisorException e) {
	       s_logger.error("SCADAsoft BA  - Error while sending the long operation notification : ", e);
	    }
	}
	
	/*************************** cache access methods ********************************/
	
	/**
	 * look up the SCADAsoft configuration registry for an equipment remote address 
	 * @param remoteEqpId Hypervisor path
	 * @return SCADAsoft address found in the registry, otherwise the address computed by convertToRTDBAddress
	 */
	@Override
	public String convertEqpIdFromRemoteId(String remoteEqpId) {

	   // A full match in the registry wins; otherwise only a leading <hvid> part is substituted.
	   String scspath = SCSConfManager.instance().getSCSIdFromHVId(remoteEqpId);
	   if ( scspath != null) return scspath;
	   
	   return convertToRTDBAddress(remoteEqpId);
	   
	 }
	 
	 /**
	  *  replaces a leading &lt;hvid&gt; part of the address by its SCADAsoft identifier
	  * @param abstractAddress Hypervisor address
	  * @return SCADAsoft address, or the given address if it has no such part or its hvid is unknown
	  */
	 @Override
	 public String convertToRTDBAddress(String abstractAddress) {

	    // "<alias>" and "<root>" prefixes pass through unchanged, as does an address with no '>'.
	    // For example, "<abc>.x" becomes the SCADAsoft id of "abc" followed by ".x".
	    if (  abstractAddress.startsWith("<") && !abstractAddress.startsWith("<alias>")&& !abstractAddress.startsWith("<root>") ) {
	       int pos = abstractAddress.indexOf('>');
	       if ( pos != -1) {
	          String hvid = abstractAddress.substring(1, pos);
	          String relativePart = abstractAddress.substring(pos+1);
	          String scsid = SCSConfManager.instance().getSCSIdFromHVId(hvid);
	          if ( scsid != null)
	             return scsid + relativePart;
	       }
	    }
	    
	    return abstractAddress;
	 }
	

	 

	 
}
