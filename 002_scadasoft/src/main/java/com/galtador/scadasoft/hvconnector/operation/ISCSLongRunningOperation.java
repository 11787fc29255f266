package com.galtador.scadasoft.hvconnector.operation;

/**
 * Contract for an operation that keeps running until stopped; callers identify it through its name
 * and description and end it with stop.
 */
public interface ISCSLongRunningOperation {

	
	/**
	 * Retourne le nom de l'operation
	 * 
	 * Le nom se doit d'etre correct
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * Retourne la description de l'operation
	 * 
	 * la description se doit d'etre correct
	 * 
	 * @return
	 */
	public String getDescription();

	
	/**
	 * arret l'operation
	 * 
	 */
	public void stop();

}
