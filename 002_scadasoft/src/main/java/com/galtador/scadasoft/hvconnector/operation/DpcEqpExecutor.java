/*
 * Applies equipment and variable state changes through ScsDpcServicesProxy: equipment working
 * status, equipment tagging, variable validity status and forcing a variable value.
 * executeOperation checks the parameters and the connection and maps the entity to a SCADAsoft id.
 * It then dispatches on the command type resolved from param[1] to one of four do* helpers, each
 * returning SUCCESS or FAILURE from the proxy's return code. A single response is sent
 * synchronously when a correlation ID exists. The public string constants are compared with
 * resolved parameter values and converted to the ints passed to the proxy. The variable helpers
 * map the entity type and variable name through SCSConfManager to a DPC variable name prefixed
 * with the SCADAsoft id.
 */
package com.galtador.scadasoft.hvconnector.operation;

import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.services.proxy.ScsDpcServicesProxy;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DpcEqpExecutor implements IOperationExecutor {

	private static final Logger s_logger = LoggerFactory.getLogger(DpcEqpExecutor.class);
	
	/**
	 * Unlike the control command path, no listener is registered; each proxy call's return value
	 * decides the result immediately.
	 */
	private ScsDpcServicesProxy m_dpcService = null;
	
	// type of command
	private static final String CmdType_EqpStatus = "EqpStatus";
	/**
	 * Command type names compared with the value resolved from param[1] in executeOperation.
	 */
	private static final String CmdType_EqpTag = "EqpTag";
	private static final String CmdType_VarStatus = "VarStatus";
	private static final String CmdType_ForceValue = "ForceValue";
	
	// entity status
	public static final String WorkingStatus_OUT_OF_SERVICE = "0";
	/**
	 * Working status values read from param[2]; doChangeEqpStatus sends the int whose digits match
	 * the string, e.g. "2" sends 2.
	 */
	public static final String WorkingStatus_CONTROL_INHIBITED = "1";
	public static final String WorkingStatus_IN_SERVICE = "2";
	public static final String WorkingStatus_ALARM_INHIBIT_EQP = "3";
	public static final String WorkingStatus_NO_ALARM_INHIBIT_EQP = "4";
	
	// entity tagging status
	public static final String TaggingStatus_ALL_TAGGING = "0";
	/**
	 * Tagging status values; only "3" lets doChangeEqpTag skip the two tag labels.
	 */
	public static final String TaggingStatus_TAGGING_1 = "1";
	public static final String TaggingStatus_TAGGING_2 = "2";
	public static final String TaggingStatus_NO_TAGGING = "3";
	
	// var status
	public static final String ValidityStatus_OPERATOR_INHIBIT = "0";
	/**
	 * Validity status values read from param[3] in doChangeVarStatus, each sent as the matching
	 * int.
	 */
	public static final String ValidityStatus_VALID = "1";
	public static final String ValidityStatus_ALARM_INHIBIT_VAR = "2";
	public static final String ValidityStatus_NO_ALARM_INHIBIT_VAR = "3";
	
	// var force status
	public static final String ForcedStatus_NOT_FORCED = "0";
	/**
	 * Force status values read from param[3] in doForceVar; only "1" requires a value in param[5].
	 */
	public static final String ForcedStatus_FORCED = "1";

	// Var force type
	public static final String ForcedStatus_INT = "Int";
	/**
	 * Value type names read from param[4] that choose the int or float changeVarForce overload.
	 */
	public static final String ForcedStatus_FLOAT = "Float";

	public DpcEqpExecutor() {
		// init DPC service connection
		m_dpcService = new ScsDpcServicesProxy(SCSConfManager.instance().getRemoteEnv(),"DpcEqpServer");
	}

	@Override
	public void executeOperation(UUID correlationID, AbstractEntityOperationRequestType operationRequest, String[] param) {
		// step4 : check parameters
		// P1: command, P2: value, [P3,P4,P5]
		if (param.length < 3) {
			// Every command reads param[1] and param[2], so three entries are the minimum here;
			// the helpers check their own larger minimums.
			s_logger.error("DpcEqpExecutor FAILURE: not enough parameter {} (min 3)",param.length);
			if (correlationID!=null)
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			return;
		}
			// check if the dpc service is connected
		if (!m_dpcService.isConnected()) {
			s_logger.error("DpcEqpExecutor FAILURE: no connection to SCS server");
			if (correlationID!=null)
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			return;
		}
		
		// step5 : check if we can get the information from mapping configuration
		// step5.1 : get the corresponding SCADAsoft eqpId
		String hveqpId = operationRequest.getEntityID();
		String operator = operationRequest.getOperatorID();
		String scsid = SCSConfManager.instance().getSCSIdFromHVId(hveqpId);
		if (scsid==null) {
			s_logger.error("CtlCmdExecutor FAILURE: cannot get SCADAsoft id from {}",hveqpId);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;
		}
		
		// A null or unrecognised type falls through to the final else and is answered FAILURE
		// immediately.
		String cmdType = SCSOperationResponder.getValueFromOperation(operationRequest, param[1]);
		ResponseStatusTypeEnum cmdResult = ResponseStatusTypeEnum.FAILURE;
		if (CmdType_EqpStatus.equals(cmdType))
			cmdResult = doChangeEqpStatus(operationRequest,scsid,operator,param);
		else if (CmdType_EqpTag.equals(cmdType))
			cmdResult = doChangeEqpTag(operationRequest,scsid,operator,param);
		else if (CmdType_VarStatus.equals(cmdType))
			cmdResult = doChangeVarStatus(operationRequest,hveqpId,scsid,operator,param);
		else if (CmdType_ForceValue.equals(cmdType)) {
			try {
				// A NumberFormatException from parsing the forced value is caught here, leaving
				// cmdResult FAILURE, and the response is still sent below.
				cmdResult = doForceVar(operationRequest,hveqpId,scsid,operator,param);
			} catch (NumberFormatException e) {
				s_logger.error("DpcEqpExecutor doForceVar: cannot convert the value: {}",e.getMessage());
			}
		}
		else {
			s_logger.error("DpcEqpExecutor FAILURE: cannot get command type from P1: {}",param[1]);
			if (correlationID!=null) {
				SCSOperationResponder.sendOperationResponse(operationRequest, ResponseStatusTypeEnum.FAILURE, null, correlationID);
			}
			return;
		}
		
		// Each recognised command ends in exactly one response carrying the helper's result.
		if (correlationID!=null)
			SCSOperationResponder.sendOperationResponse(operationRequest, cmdResult, null, correlationID);
	}

	/**
	 * Resolves param[2] against the working status constants; an unrecognised or null value
	 * returns FAILURE without calling the proxy.
	 */
	private ResponseStatusTypeEnum doChangeEqpStatus(AbstractEntityOperationRequestType operationRequest,String scsid,String operator,String[] param) {
		ResponseStatusTypeEnum result = ResponseStatusTypeEnum.FAILURE;
		// EqpStatus operation
		// P1: CmdType, P2: New Eqp status
		if (param.length < 3) {
			s_logger.error("DpcEqpExecutor doChangeEqpStatus: not enough parameter {} (min 3)",param.length);
			return result;
		}
		
		String status = SCSOperationResponder.getValueFromOperation(operationRequest, param[2]);
		int newStatus = 0;
		if (WorkingStatus_OUT_OF_SERVICE.equals(status))
			newStatus = 0;
		else if (WorkingStatus_CONTROL_INHIBITED.equals(status))
			newStatus = 1;
		else if (WorkingStatus_IN_SERVICE.equals(status))
			newStatus = 2;
		else if (WorkingStatus_ALARM_INHIBIT_EQP.equals(status))
			newStatus = 3;
		else if (WorkingStatus_NO_ALARM_INHIBIT_EQP.equals(status))
			newStatus = 4;
		else {
			s_logger.error("DpcEqpExecutor doChangeEqpStatus: cannot get new eqp status from P2: {}",param[2]);
			return result;			
		}
		
		int res = m_dpcService.changeEqpStatus(scsid, newStatus, operator);
		// Any return other than -1 counts as success, so 0 or a positive code both give SUCCESS.
		if (res!=-1) {
			result = ResponseStatusTypeEnum.SUCCESS;
		}
		return result;
	}
	
	/**
	 * Resolves the tagging status from param[2]; every status except "3" also needs two labels
	 * from param[3] and param[4].
	 */
	private ResponseStatusTypeEnum doChangeEqpTag(AbstractEntityOperationRequestType operationRequest,String scsid,String operator,String[] param) {
		ResponseStatusTypeEnum result = ResponseStatusTypeEnum.FAILURE;
		// Change the eqp tag, P1: CmdType, P2: new eqp tag, [P3: first tag, P4: second tag]
		if (param.length < 3) {
			s_logger.error("DpcEqpExecutor doChangeEqpTag: not enough parameter {} (min 3)",param.length);
			return result;
		}
		
		String status = SCSOperationResponder.getValueFromOperation(operationRequest, param[2]);
		int newStatus = 0;
		if (TaggingStatus_ALL_TAGGING.equals(status))
			newStatus = 0;
		else if (TaggingStatus_TAGGING_1.equals(status))
			newStatus = 1;
		else if (TaggingStatus_TAGGING_2.equals(status))
			newStatus = 2;
		else if (TaggingStatus_NO_TAGGING.equals(status))
			newStatus = 3;
		else {
			s_logger.error("DpcEqpExecutor doChangeEqpTag: cannot get new tag status from P2: {}",param[2]);
			return result;			
		}
		
		String taggingLabel1 = "";
		String taggingLabel2 = "";
    	// For "3" both labels stay empty strings; e.g. status "1" with only four entries returns
    	// FAILURE before any proxy call.
    	if (newStatus!=3) {
    		if (param.length < 5) {
    			s_logger.error("DpcEqpExecutor doChangeEqpTag: not enough parameter {} (min 5)",param.length);
    			return result;
    		}
    			
    		taggingLabel1 = SCSOperationResponder.getValueFromOperation(operationRequest, param[3]);
    		taggingLabel2 = SCSOperationResponder.getValueFromOperation(operationRequest, param[4]);
    	}
    	
    	int res = m_dpcService.changeEqpTag(scsid, newStatus, taggingLabel1, taggingLabel2, operator);
		if (res!=-1) {
			result = ResponseStatusTypeEnum.SUCCESS;
		}
		return result;		
	}

	/**
	 * The variable named by param[2] is mapped through the entity's type to its DPC name, and the
	 * validity status comes from param[3].
	 */
	private ResponseStatusTypeEnum doChangeVarStatus(AbstractEntityOperationRequestType operationRequest,String hveqpid,String scsid,String operator,String[] param) {
		ResponseStatusTypeEnum result = ResponseStatusTypeEnum.FAILURE;
		// Change var status, P1: CmdType, P2: Var, P3: New status
		if (param.length < 4) {
			s_logger.error("DpcEqpExecutor doChangeVarStatus: not enough parameter {} (min 4)",param.length);
			return result;
		}

		String hvVarName = SCSOperationResponder.getValueFromOperation(operationRequest, param[2]);
		// get the type of the hv eqp
		String hvEntityType = SCSConfManager.instance().getHVTypeFromHVID(hveqpid);
		if (hvEntityType==null) {
			s_logger.error("DpcEqpExecutor doChangeVarStatus: cannot get type of {}",hveqpid);
			return result;
		}

		SCSConfManager.StatusMapping m = SCSConfManager.instance().getSCSFieldFromHVField(hvEntityType,hvVarName);
		if (m==null) {
			s_logger.error("DpcEqpExecutor doChangeVarStatus: cannot get SCADAsoft varname of {}.{}",hveqpid,hvVarName);
			return result;
		}
		
		// A mapping without a DPC variable name cannot be addressed through this service, so the
		// call is refused.
		if (m.m_varName4DpcEqp==null) {
			s_logger.error("DpcEqpExecutor doForceVar: cannot get SCADAsoft force name of {}.{}",hveqpid,hvVarName);
			return result;
		}
		
		// assemble the variable name with eqpid
		String varName = scsid+":"+m.m_varName4DpcEqp;
		
		// get the new var status
		String status = SCSOperationResponder.getValueFromOperation(operationRequest, param[3]);
		int newStatus = 0;
		if (ValidityStatus_OPERATOR_INHIBIT.equals(status))
			newStatus = 0;
		else if (ValidityStatus_VALID.equals(status))
			newStatus = 1;
		else if (ValidityStatus_ALARM_INHIBIT_VAR.equals(status))
			newStatus = 2;
		else if (ValidityStatus_NO_ALARM_INHIBIT_VAR.equals(status))
			newStatus = 3;
		else {
			s_logger.error("DpcEqpExecutor doChangeVarStatus: cannot get new var status from P3: {}",param[3]);
			return result;			
		}
		
		// As with the other helpers, only a return of -1 is treated as failure.
		int res = m_dpcService.changeVarStatus(varName, newStatus, operator);
		if (res!=-1) {
			result = ResponseStatusTypeEnum.SUCCESS;
		}
		return result;
	}

	/**
	 * param[2] names the variable, param[3] the force status, param[4] the value type and param[5]
	 * the value, which is read only when forcing; so five entries are needed, six when forcing.
	 */
	private ResponseStatusTypeEnum doForceVar(AbstractEntityOperationRequestType operationRequest,String hveqpid,String scseqpid,String operator,String[] param) {
		ResponseStatusTypeEnum result = ResponseStatusTypeEnum.FAILURE;
		// ForceValue operation, P1: CmdType, P2: Var, P3: ForceStatus, P4: VarType, [P5: Value]
		if (param.length < 5) {
			s_logger.error("DpcEqpExecutor doForceVar: not enough parameter {} (min 5)",param.length);
			return result;
		}
		
		String hvVarName = SCSOperationResponder.getValueFromOperation(operationRequest, param[2]);
		// get the type of the hv eqp
		String hvEntityType = SCSConfManager.instance().getHVTypeFromHVID(hveqpid);
		if (hvEntityType==null) {
			s_logger.error("DpcEqpExecutor doForceVar: cannot get type of {}",hveqpid);
			return result;
		}

		SCSConfManager.StatusMapping m = SCSConfManager.instance().getSCSFieldFromHVField(hvEntityType,hvVarName);
		if (m==null) {
			s_logger.error("DpcEqpExecutor doForceVar: cannot get SCADAsoft varname of {}.{}",hveqpid,hvVarName);
			return result;
		}
		
		if (m.m_varName4DpcEqp==null) {
			s_logger.error("DpcEqpExecutor doForceVar: cannot get SCADAsoft force name of {}.{}",hveqpid,hvVarName);
			return result;
		}
		
		String varName = scseqpid+":"+m.m_varName4DpcEqp;
		
		// get the new var status
		String status = SCSOperationResponder.getValueFromOperation(operationRequest, param[3]);
		int newStatus = 0;
		if (ForcedStatus_NOT_FORCED.equals(status))
			newStatus = 0;
		else if (ForcedStatus_FORCED.equals(status))
			newStatus = 1;
		else {
			s_logger.error("DpcEqpExecutor doForceVar: cannot get force status from P3: {}",param[3]);
			return result;			
		}
		
		// When unforcing, svalue stays empty and the value sent below is 0 or 0f.
		String svalue = "";
		if (newStatus==1) {
			if (param.length<6) {
				s_logger.error("DpcEqpExecutor doForceVar: not enough parameter {} (min 6)",param.length);
				return result;
			}
			svalue = SCSOperationResponder.getValueFromOperation(operationRequest, param[5]);
			if (svalue==null) {
				s_logger.error("DpcEqpExecutor doForceVar: cannot get value from P5: {}",param[5]);
				return result;
			}
		}
		
		// The value type is checked after the value is read, so an unknown type fails even when
		// unforcing.
		String valueType = SCSOperationResponder.getValueFromOperation(operationRequest, param[4]);
		if (ForcedStatus_INT.equals(valueType)) {
			int value = 0;
			if (newStatus==1)
				value = Integer.parseInt(svalue);
			int res = m_dpcService.changeVarForce(varName, newStatus, value, operator);
			if (res!=-1) {
				result = ResponseStatusTypeEnum.SUCCESS;
			}
		} else if (ForcedStatus_FLOAT.equals(valueType)) {
			float value = 0f;
			if (newStatus==1)
				value = Float.valueOf(svalue);
			int res = m_dpcService.changeVarForce(varName, newStatus, value, operator);
			if (res!=-1) {
				result = ResponseStatusTypeEnum.SUCCESS;
			}
		} else {
			s_logger.error("DpcEqpExecutor FAILURE: cannot get value type from P4: {}",param[4]);
			return result;			
		}
		
		return result;		
	}	

}
