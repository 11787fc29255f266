package com.galtador.scadasoft.jna.api;

import com.sun.jna.Library;

/**
 * DPC equipment server services. The first argument is the handle returned by
 * JNA_ConnectToDpcEqpServer. Every call returns 0 on success and -1 on failure.
 */
public interface IJNADpcEqpServerAPI extends Library {

	/**
	 * source carries the operator name passed in by ScsDpcServicesProxy.
	 */
	int JNA_DpcEqpServer_ChangeEqpStatus(int handle, String eqpId, int newWorkingStatus, String source);

	int JNA_DpcEqpServer_ChangeEqpTag(int handle, String eqpId, int newTaggingStatus, String label1, String label2, String source);

	int JNA_DpcEqpServer_ChangeVarStatus(int handle, String varName, int newValidityStatus, String source);

	/**
	 * The three force variants differ only in the value type; forceStatus 0 releases the forcing.
	 */
	int JNA_DpcEqpServer_ChangeVarForceInt(int handle, String varName, int forceStatus, int value, String source);

	int JNA_DpcEqpServer_ChangeVarForceFloat(int handle, String varName, int forceStatus, float value, String source);

	int JNA_DpcEqpServer_ChangeVarForceString(int handle, String varName, int forceStatus, String value, String source);
}
