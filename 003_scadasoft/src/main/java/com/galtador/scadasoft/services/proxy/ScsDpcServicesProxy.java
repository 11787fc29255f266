/*
 * Forwards equipment and variable changes to the DPC equipment server through native calls. The
 * native interface is loaded once in a static block; if that fails it stays null, and each method
 * then returns -2 without calling out. The constructor opens the server connection and keeps its
 * handle, which every call passes first. log reports any non-zero result, then hands it back
 * unchanged.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.galtador.scadasoft.jna.api.IJNADpcEqpServerAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client services of the DPC equipment server (equipment and variable status, tagging, forcing).
 * Every call returns 0 on success, -1 on failure, -2 when the JNA API is not loaded.
 */
public class ScsDpcServicesProxy extends ScsServicesProxy {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsDpcServicesProxy.class);
	/**
	 * Returned when the native interface did not load, distinct from the 0 and -1 the native calls
	 * give.
	 */
	private static final int DEFAULT_RESULT = -2;
	private static IJNADpcEqpServerAPI s_dpcApi;
	static {
		s_logger.info("load JNA API: IJNADpcEqpServerAPI");
		// Throwable is caught, so a missing or incompatible library leaves s_dpcApi null instead
		// of failing class initialization.
		try {
			s_dpcApi = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADpcEqpServerAPI.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNADpcEqpServerAPI : {}", e.getMessage());
		}
	}

	public ScsDpcServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		s_logger.info("connection to DpcEqpServer : '{}@{}'...", getSrvName(), getEnvName());
		// The connection goes through the superclass's s_api with the inherited notification
		// callback; its handle is kept in m_srvHandle for every later call.
		m_srvHandle = s_api.JNA_ConnectToDpcEqpServer(getEnvName(), getSrvName(), m_notificationCallback);
	}

	/**
	 * @param newWorkingStatus 0 OUT_OF_SERVICE, 1 CONTROL_INHIBITED, 2 IN_SERVICE, 3 ALARM_INHIBIT_EQP, 4 NO_ALARM_INHIBIT_EQP
	 */
	public int changeEqpStatus(String eqpId, int newWorkingStatus, String operator) {
		// Checked on every call because the static load may have failed.
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeEqpStatus(m_srvHandle, eqpId, newWorkingStatus, operator), "changeEqpStatus", eqpId);
	}

	/**
	 * @param newTaggingStatus 0 ALL, 1 TAG1, 2 TAG2, 3 NO_TAGGING
	 */
	public int changeEqpTag(String eqpId, int newTaggingStatus, String taggingLabel1, String taggingLabel2, String operator) {
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeEqpTag(m_srvHandle, eqpId, newTaggingStatus, taggingLabel1, taggingLabel2, operator), "changeEqpTag", eqpId);
	}

	/**
	 * @param varName "eqp:var"
	 * @param newValidityStatus 0 OPERATOR_INHIBIT, 1 VALID, 2 ALARM_INHIBIT_VAR, 3 NO_ALARM_INHIBIT_VAR
	 */
	public int changeVarStatus(String varName, int newValidityStatus, String operator) {
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeVarStatus(m_srvHandle, varName, newValidityStatus, operator), "changeVarStatus", varName);
	}

	/**
	 * @param forceStatus 1 force the value, 0 release the forcing
	 */
	public int changeVarForce(String varName, int forceStatus, int value, String operator) {
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		// The three changeVarForce overloads are chosen by the Java type of value and call the
		// int, float or string native function.
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeVarForceInt(m_srvHandle, varName, forceStatus, value, operator), "changeVarForce", varName);
	}

	public int changeVarForce(String varName, int forceStatus, float value, String operator) {
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeVarForceFloat(m_srvHandle, varName, forceStatus, value, operator), "changeVarForce", varName);
	}

	public int changeVarForce(String varName, int forceStatus, String value, String operator) {
		if (s_dpcApi == null)
			return DEFAULT_RESULT;
		return log(s_dpcApi.JNA_DpcEqpServer_ChangeVarForceString(m_srvHandle, varName, forceStatus, value, operator), "changeVarForce", varName);
	}

	private int log(int ret, String op, String name) {
		// Only failures are logged; -2 never reaches here, since those methods return before the
		// native call.
		if (ret != 0)
			s_logger.error("{} '{}' on server '{}@{}' failed: {}", op, name, getSrvName(), getEnvName(), ret);
		return ret;
	}
}
