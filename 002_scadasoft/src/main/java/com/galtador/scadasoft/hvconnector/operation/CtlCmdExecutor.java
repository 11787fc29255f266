/*
 * Turns an entity operation request into a control command for the SCADAsoft command server and
 * reports its outcome asynchronously. executeOperation checks the parameters and the connection,
 * maps the entity ID to a SCADAsoft id, and resolves the point, type and value. It then sends an
 * int or float command. When a correlation ID is present and the send succeeds, the request is
 * parked in m_cmdInProgress under that ID's string, which is also passed to the proxy as callback
 * ID. handleCommandEndExecution, invoked through the listener registration, takes the entry back
 * out and sends the final response. Without a correlation ID no response is ever sent.
 */
package com.galtador.scadasoft.hvconnector.operation;

import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.services.listeners.ICommandListener;
import com.galtador.scadasoft.services.proxy.ScsCtlServicesProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CtlCmdExecutor implements IOperationExecutor, ICommandListener {

	private static final Logger s_logger = LoggerFactory.getLogger(CtlCmdExecutor.class);
	
	/**
	 * Everything needed to answer a request once its command completes, kept between
	 * executeOperation and handleCommandEndExecution.
	 */
	private static class CmdInfo {
		public UUID m_correlationID = null;
		public AbstractEntityOperationRequestType m_operation = null;
		/**
		 * Name of the response value that receives the concatenated error text; null means the
		 * response carries no error text.
		 */
		public String m_errorTextAttribute = null;
		public CmdInfo(UUID correlationID,AbstractEntityOperationRequestType operationRequest,String errorTextAttribute) {
			m_correlationID = correlationID;
			m_operation = operationRequest;
			m_errorTextAttribute = errorTextAttribute;
		}
	}
	
	private ScsCtlServicesProxy m_cmdService = null;
	/**
	 * Keyed by correlationID.toString(), the same string given to the proxy as callback ID, so a
	 * completion can be matched to its request; entries are added only after a successful send and
	 * removed on completion.
	 */
	private Map<String,CmdInfo> m_cmdInProgress = new HashMap<String,CmdInfo>();

	public CtlCmdExecutor() {
		// init the ctl cmd service connexion
		m_cmdService = new ScsCtlServicesProxy(SCSConfManager.instance().getRemoteEnv(),"CtlCmdServer");
		// Registering this object routes command completions to handleCommandEndExecution; without
		// it entries in m_cmdInProgress would never be answered.
		m_cmdService.setListener(this);
	}

	/**
	 * Every early failure below answers FAILURE only when a correlation ID exists, and otherwise
	 * just logs and returns.
	 */
	@Override
	public void executeOperation(UUID correlationID, AbstractEntityOperationRequestType operationRequest, String[] param) {
		// step4 : check parameters
		// P1: cmdpoint, P2: cmdtype, P3: cmdvalue, [P4: errorTextAttribute]
		if (param.length < 4) {
			// param[1] to param[3] are read below, so at least four entries are required; param[0]
			// is not read here.
			s_logger.error("CtlCmdExecutor FAILURE: not enough parameter {} instead of 4", param.length);
			if (correlationID!=null)
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			return;
		}
		
		// check if the command service is connected
		if (!m_cmdService.isConnected()) {
			s_logger.error("CtlCmdExecutor FAILURE: no connection to SCS server");
			if (correlationID!=null)
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			return;
		}
		
		// step5 : check if we can get the information from configuration
		String hveqpId = operationRequest.getEntityID();
		String operator = operationRequest.getOperatorID();
		// step 5.1 : get the corresponding SCADAsoft eqpId
		String scsid = SCSConfManager.instance().getSCSIdFromHVId(hveqpId);
		// A null id means the entity has no SCADAsoft mapping, so there is nothing to address the
		// command to.
		if (scsid==null) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot get SCADAsoft id from {}",hveqpId);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;
		}

		// step 5.2: get the scs variable name of the command point
		String scscmdpoint = SCSOperationResponder.getValueFromOperation(operationRequest, param[1]);
		if (scscmdpoint==null) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot get command point from {}",param[1]);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;			
		}

		// step 5.3: get the command point type (DIO, AIO)
		String scscmdtype = SCSOperationResponder.getValueFromOperation(operationRequest, param[2]);
		if (scscmdtype==null) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot get command point type from {}",param[2]);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;			
		}
		
		// step 5.4: get the command value
		String scscmdvalue = SCSOperationResponder.getValueFromOperation(operationRequest, param[3]);
		if (scscmdvalue==null) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot get command value from {}",param[3]);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;			
		}
		
		// assemble all datas of the command point : entityId concat with scs command point
		String scscmd = scsid+":"+scscmdpoint;
		String errorAtt = null;
		// The optional fifth entry is used as given, not resolved through getValueFromOperation.
		if (param.length>=5)
			errorAtt = param[4];
		
		CmdInfo info = new CmdInfo(correlationID,operationRequest,errorAtt);
		// Stays false when the type is neither "DIO" nor "AIO", so an unknown type ends in a
		// FAILURE response without a dedicated log line.
		boolean sent = false;
		
		// based on the command type, send the int or float command to SCADAsoft
		if ("DIO".equals(scscmdtype)) {
			sent = sendIntCommand(scscmd,scscmdvalue,operator,correlationID);
		} else if ("AIO".equals(scscmdtype)) {
			sent = sendFloatCommand(scscmd,scscmdvalue,operator,correlationID);
		}
		
		// On a successful send the response is deferred until the completion callback; on failure
		// it is answered at once.
		if (correlationID!=null) {
			if (sent)
				m_cmdInProgress.put(correlationID.toString(), info);
			else
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
		} else
			info = null;
	}
	
	/**
	 * Returns true only when the proxy returns 0; a value that does not parse as float, such as
	 * "abc", is logged and yields false without any send.
	 */
	private boolean sendFloatCommand(String scscmd,String scscmdvalue,String operator,UUID correlationID) {
		try {
			float v = Float.parseFloat(scscmdvalue);
			// Without a correlation ID the command is sent with no callback ID.
			int ret = m_cmdService.sendCommand(new String[] { scscmd }, v, 0, 0, 0, operator,correlationID == null ? null : correlationID.toString());
			return (ret==0);
		} catch(NumberFormatException e) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot convert param {} to float value ({}).",scscmdvalue,e.getMessage());
		}
		return false;
	}
	
	private boolean sendIntCommand(String scscmd,String scscmdvalue,String operator,UUID correlationID) {
		try {
			// Base-10 parse, so "12" gives 12 while "1.5" or "0x1" throw and lead to false.
			int v = Integer.parseInt(scscmdvalue,10);
			int ret = m_cmdService.sendCommand(new String[] { scscmd }, v, 0, 0, 0, operator,correlationID == null ? null : correlationID.toString());
			return (ret==0);
		} catch(NumberFormatException e) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot convert param {} to int value ({}).",scscmdvalue,e.getMessage());
		}
		return false;
	}
	
	@Override
	public void handleCommandEndExecution(String envName, String commandName, int errorCode, List<String> errorText, String callbackId) {
		// Removing rather than reading means a second completion with the same ID finds nothing
		// and sends no second response; IDs not in the map, such as commands sent without
		// correlation, are ignored.
		CmdInfo info = m_cmdInProgress.remove(callbackId);
		if (info!=null) {
			ResponseStatusTypeEnum status = ResponseStatusTypeEnum.FAILURE;
			Map<String,String> retValues = new HashMap<String,String>();
			
			// Only errorCode 0 yields SUCCESS; every other code, including 1212 to 1215, ends as
			// FAILURE.
			if (errorCode == 0)
				status = ResponseStatusTypeEnum.SUCCESS;
			else if ((errorCode==1212) || (errorCode==1213))
				status = ResponseStatusTypeEnum.FAILURE;
			else if ((errorCode==1214) || (errorCode==1215)) {
				status = ResponseStatusTypeEnum.FAILURE;
			}
			else
				status = ResponseStatusTypeEnum.FAILURE;
			
			// Error lines are joined with no separator, so ["a","b"] becomes "ab"; when no
			// attribute was given the response carries an empty map.
			if (info.m_errorTextAttribute!=null) {
				StringBuffer buf = new StringBuffer();
				for (String s: errorText)
					buf.append(s);
				retValues.put(info.m_errorTextAttribute,buf.toString());
				buf = null;
			}
			
			SCSOperationResponder.sendOperationResponse(info.m_operation,status,retValues,info.m_correlationID);
		}
	}

}
