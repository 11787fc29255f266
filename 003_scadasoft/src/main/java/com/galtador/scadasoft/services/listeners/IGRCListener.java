package com.galtador.scadasoft.services.listeners;

/**
 * Notified of GRC (sequence) progress by ScsGrcServicesProxy. grcName comes without the "&lt;alias&gt;" prefix.
 */
public interface IGRCListener {

	/**
	 * @param grcStatus final statuses are 1 (terminated), 6 (aborted) and 7 (failed)
	 */
	void handleGRCStateChange(String grcName, int grcStatus, int stepNumber);

	/**
	 * stepNumber identifies the step whose execution ended.
	 */
	void handleGRCStepEndExecution(String grcName, int stepStatus, int stepNumber);
}
