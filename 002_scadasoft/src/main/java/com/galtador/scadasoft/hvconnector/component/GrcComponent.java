/*
 * Connects JSON clients to the remote sequence-of-commands server "CtlGrcServer". Each annotated
 * request method checks the proxy's connection, reads its parameters from the request, calls one
 * proxy operation, and turns the result into a response object or an error object. doComponentInit
 * must run before any request, because it creates the proxy and registers this component as its
 * listener. LaunchGrc is the only long-running request: on success it stores the sequence name
 * against the request's correlation id and opens a long operation with the notification manager.
 * The two listener callbacks later look that name up to push progress to the same correlation id,
 * and a state change with status 1, 6 or 7 removes the entry and closes the operation.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IGRCListener;
import com.galtador.scadasoft.services.proxy.ScsGrcServicesProxy;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves JSON requests and receives proxy callbacks through IGRCListener; m_runningGrcMap is the
 * only mutable state the two sides share.
 */
public class GrcComponent extends AbstractJSComponent implements IGRCListener{
    
    //Common elements
    static private final Logger s_logger = LoggerFactory.getLogger(GrcComponent.class);    
    /**
     * Used only in the log lines of the catch blocks; the connection-failure log lines are written
     * without it.
     */
    static private final String LOG_PREFIX = "[GrcComponent] ";
        
    //GRC elements
    private ScsGrcServicesProxy m_grcService = null;
    /**
     * Maps a sequence name to the correlation id of the LaunchGrc request that started it. Only
     * doLaunchGrc adds entries, and only handleGRCStateChange removes them, when it sees a final
     * status. Names with no entry get no notifications.
     */
    private Map<String, String> m_runningGrcMap = new HashMap<String, String>();    
    
    
    @Override
    public void doComponentInit() {
        //retrieve GRC service        
        m_grcService = new ScsGrcServicesProxy(SCSConfManager.instance().getRemoteEnv() , "CtlGrcServer");
        // Registers this component so the proxy can deliver handleGRCStateChange and
        // handleGRCStepEndExecution; without it no long-operation updates are ever sent.
        m_grcService.setListener(this); 
    }      
    
    @Override
    public String getName() {
        // The same literal is passed as the component name on every notification-manager call
        // below, so they should stay in step.
        return "GrcComponent";
    }

    @Override
    public String getDescription() {
        return "Use this component to send Sequence Of Command." ;
    }

    
    /* ***********************
    Request doGetGrcList
    ************************ */   
    @SCSJSONRequest(value = "GetGrcList",outputParam = {
        @SCSJSONParameter(value="grcList",type=SCSJSONParameter.SCSJSONParamType.ARRAY)})
    public ObjectNode doGetGrcList(ObjectNode req, String source) {
        
        //Verify connexion
        if (!m_grcService.isConnected()) {
            // The connection is checked before any parameter is read, so a disconnected server
            // always gives c_SERVER_NOT_CONNECTED, even when the request's parameters are bad.
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }           
              
        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
   
        try {
            //call the service
            String[] res = m_grcService.getGrcList();
            ArrayNode grcList = JSComponentMgr.s_json_factory.arrayNode();
            // A null array from the service is not an error: the response still carries "grcList",
            // as an empty JSON array.
            if(res != null){
               for ( int i=0; i<res.length ; i++) { 
                    grcList.add(res[i]);
               }
            }    
            //json object
            resp.set("grcList",grcList);
            
            // return
            return resp;
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            // Any Throwable, including runtime errors from the proxy, is logged with its stack
            // trace and returned to the client as c_UNKNOWN_SERVER_ERROR, with the exception
            // message appended.
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetGrcList FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }
    
    /* ***********************
    Request doGetGrcState
    ************************ */  
    @SCSJSONRequest(value = "GetGrcState",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)},
    outputParam = {@SCSJSONParameter(value="state",type=SCSJSONParameter.SCSJSONParamType.NUMBER)})
    public ObjectNode doGetGrcState(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            // Same guard as the other handlers: the client gets an error object instead of an
            // exception when the server link is down.
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);
        
        // The response object is created inside the try here, unlike in the other handlers, but
        // the effect is the same: it is built only once the service call has returned.
        try {
            //call the service
            int res = m_grcService.getGrcState(grcName);            
            
            //prepare response template in case of success
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            // The integer state is passed through unchanged; this component gives no meaning to
            // its values.
            resp.put("state", res);   
            
            // return
            return resp;
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetGrcState FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }    
    
    /* ***********************
    Request doPrepareGrc
    ************************ */     
    @SCSJSONRequest(value = "PrepareGrc",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)})
    public ObjectNode doPrepareGrc(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            // Returned before the name is read, so a missing "name" parameter is not reported
            // while disconnected.
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);

        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        
        try {
            //call the service
            int operationResult = m_grcService.prepareGrc(grcName, source);
      
            // The service reports success as 0. An empty object is the success response, because
            // PrepareGrc declares no output parameters.
            if (operationResult == 0) {
               return resp;
            } else{
               // A non-zero code is not mapped to its own error code; it appears only in the
               // message text, for example "...CtlGrcServer: 3", under the generic
               // c_UNKNOWN_SERVER_ERROR.
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doPrepareGrc FAILURE: error when calling CtlGrcServer: " + operationResult);
            }
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            // Exceptions and non-zero codes share one error code, so clients can tell them apart
            // only by the message text.
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doPrepareGrc FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }     
    
    /* ***********************
    Request doAbortGrcPreparation
    ************************ */      
    @SCSJSONRequest(value = "AbortGrcPreparation",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)})
    public ObjectNode doAbortGrcPreparation(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);

        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        
        try {
            //call the service
            int operationResult = m_grcService.abortGrcPreparation(grcName, source);
      
            // Like PrepareGrc, this cancels no long operation and does not touch m_runningGrcMap;
            // only state-change callbacks remove entries.
            if (operationResult == 0) {
               return resp;
            } else{
               // The numeric server result is appended to the message as is; no translation table
               // is applied here.
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doAbortGrcPreparation FAILURE: error when calling CtlGrcServer: " + operationResult);
            }
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doAbortGrcPreparation FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    } 
    
    /* ***********************
    Request doLaunchGrc
    ************************ */  
    
    @SCSJSONRequest(value = "LaunchGrc",
     longRunning = true,
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
                  @SCSJSONParameter(value="mode",type=SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue="1"),
                  @SCSJSONParameter(value="first",type=SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue="1"),
                  @SCSJSONParameter(value="skipped",type=SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = false, defaultValue="[]")})
    public ObjectNode doLaunchGrc(ObjectNode req, String source) {
        
        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            // LaunchGrc is declared longRunning, but a disconnected server still gets a plain
            // synchronous error, and no long operation is opened.
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }           
        
        //retrieve parameters from request
        String grcName = getStringParam("name",req);
        // The mode is narrowed to short to match the proxy signature; a value outside the short
        // range wraps, so 65537 becomes 1.
        short grcExecMode = (short)getIntParam("mode",req);
        // The annotation declares 1 as the default for both "first" and "mode", and an empty array
        // for "skipped".
        int firstStep = getIntParam("first",req);
        // The step numbers to skip go to the server as a plain int array, without validation here.
        int[] grcStepsToSkip = getIntArrayParam("skipped",req);         
              
        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
   
        // The order inside the try is launch, check the result, register the name, then send the
        // insert notification. A failure at any step lands in the catch block.
        try {
            //call the service
            int operationResult = m_grcService.launchGrc(grcName,grcExecMode,firstStep,grcStepsToSkip,source);
            // The check comes before registration, so a rejected launch leaves no map entry and
            // opens no long operation for callbacks to update.
            if(operationResult != 0){
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doLaunchGrc FAILURE: error when calling CtlGrcServer: " + operationResult); 
            }  
              
          //prepare future notify part of long operation
            String correlationId = getUUID(req);
            // The server already received the full name, including the prefix. The map key and the
            // notified name drop the first seven characters, so "<alias>Feeder1" is stored as
            // "Feeder1".
            if(grcName.startsWith("<alias>")){
                // Callbacks look the map up with the name they are given, so updates reach the
                // client only when that name equals this stripped form.
                grcName = grcName.substring(7);
            }
            // put replaces any earlier entry for the same name. The earlier request's operation
            // then gets no further updates, and is not stopped by this component.
            m_runningGrcMap.put(grcName, correlationId);
            //send the acknowledge response
            ObjectNode respNotif = JSComponentMgr.s_json_factory.objectNode();
            // This acknowledgement has the same envelope (errorCode, request, response) that the
            // callbacks later use for updates, so clients can parse all of them alike.
            respNotif.put("errorCode", 0);
            respNotif.put("request", "LaunchGrc");
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("name", grcName);
            respNotif.set("response", data);       
            // Opens the long operation under the correlation id. The immediate return value is the
            // empty success object; progress arrives only through the notifications.
            m_notifManager.sendLongOperationInsert(correlationId, "GrcComponent", respNotif);
           
            // return
            return resp; 
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doLaunchGrc FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }
    
    
 
    /* ***********************
    Request doAbortGrc
    ************************ */         
    @SCSJSONRequest(value = "AbortGrc",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)})
    public ObjectNode doAbortGrc(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            // Aborting sends no notification from this handler; the client still learns the
            // outcome only through a later state-change callback, if the server sends one.
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);

        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        
        try {
            //call the service
            int operationResult = m_grcService.abortGrc(grcName, source);
      
            if (operationResult == 0) {
               // Success is only an empty object; the sequence's new state is not read back here.
               return resp;
            } else{
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doAbortGrc FAILURE: error when calling CtlGrcServer: " + operationResult);
            }
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doAbortGrc FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }     
    
    /* ***********************
    Request doSuspendGrc
    ************************ */         
    @SCSJSONRequest(value = "SuspendGrc",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)})
    public ObjectNode doSuspendGrc(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);

        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        
        try {
            //call the service
            int operationResult = m_grcService.suspendGrc(grcName, source);
      
            if (operationResult == 0) {
               return resp;
            } else{
               // As in the other control requests, the source string identifies the caller to the
               // server, and any non-zero result becomes an error.
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSuspendGrc FAILURE: error when calling CtlGrcServer: " + operationResult);
            }
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSuspendGrc FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }      
    
    /* ***********************
    Request doResumeGrc
    ************************ */         
    @SCSJSONRequest(value = "ResumeGrc",
    inputParam = {@SCSJSONParameter(value="name",type=SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true)})
    public ObjectNode doResumeGrc(ObjectNode req, String source) {

        //Verify connexion
        if (!m_grcService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlGrcServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlGrcServer");
        }

        //retrieve parameters from request
        String grcName =  getStringParam("name",req);

        //prepare response template in case of success
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        
        try {
            //call the service
            int operationResult = m_grcService.resumeGrc(grcName, source);
      
            if (operationResult == 0) {
               // A resumed sequence keeps its map entry, so progress callbacks continue to reach
               // the original LaunchGrc correlation id.
               return resp;
            } else{
               return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doResumeGrc FAILURE: error when calling CtlGrcServer: " + operationResult);
            }
            
        } catch (Throwable t) {
            // any error is notified to client
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doResumeGrc FAILURE: error when calling CtlGrcServer: " + t.getMessage());
        }
    }     
    
     // GRC interface callbacks
    @Override
    public void handleGRCStateChange(String grcName, int grcStatus, int stepNumber) {

        //reattach to notify part and notif it
        String correlationId = m_runningGrcMap.get(grcName);
        // Forward only when reattached client request
        if (correlationId != null) {
            //send the progress update
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            // Same envelope as the LaunchGrc acknowledgement, with "grcstatus" and "step" added to
            // the "response" object.
            resp.put("errorCode", 0);
            resp.put("request", "LaunchGrc");    
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("grcstatus", grcStatus);
            data.put("name", grcName);
            data.put("step", stepNumber);       
            resp.set("response", data);
            // The update is sent before the final-status check, so the client receives the
            // terminal status before the operation is stopped.
            m_notifManager.sendLongOperationUpdate(correlationId, "GrcComponent", resp);
            // Check final GRC status, to auto-stop 
            if(grcStatus == 1 || grcStatus == 7 || grcStatus == 6){
                // Status values 1, 6 and 7 are the only ones treated as final. The entry is
                // removed first, so later callbacks for this name are ignored; then the long
                // operation is closed.
                m_runningGrcMap.remove(grcName);
                m_notifManager.stopLongOperation(correlationId);
            }
        } 
        
    }

    /**
     * Step-end events only send updates. They never remove the map entry or stop the operation,
     * and they are ignored for names not launched through this component.
     */
    @Override
    public void handleGRCStepEndExecution(String grcName, int stepStatus, int stepNumber) {
        //reattach to notify part  and notif it
        String correlationId = m_runningGrcMap.get(grcName);
        // Forward only when reattached client request
        if (correlationId != null) {
            //send the progress update
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("errorCode", 0);
            resp.put("request", "LaunchGrc");      
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("stepstatus", stepStatus);
            data.put("name", grcName);
            data.put("step", stepNumber);       
            resp.set("response", data);           
            // Carries "stepstatus" instead of "grcstatus", which lets clients tell step results
            // apart from whole-sequence state changes.
            m_notifManager.sendLongOperationUpdate(correlationId, "GrcComponent", resp);    
        } 
    }
}
