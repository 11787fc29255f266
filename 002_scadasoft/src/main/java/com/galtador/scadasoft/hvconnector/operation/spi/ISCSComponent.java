package com.galtador.scadasoft.hvconnector.operation.spi;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.operation.SCSOperationResponder;

/**
 * Component reached through JSON requests; the constants below are the field names that requests
 * and responses must use.
 */
public interface ISCSComponent
{
	/**
	 * Field holding the component name, used both inside the source node of a request and inside
	 * the node of a response.
	 */
	public static final String c_JSON_COMPONENT_ARG="component";
	/**
	 * Field whose string value tells an execution request apart from a returned response, and
	 * which every message must carry.
	 */
	public static final String c_JSON_REQUEST_ARG="request";
	public static final String c_JSON_REQUEST_PARAM_ARG="parameters";
	public static final String c_JSON_SOURCE_ARG="source";
	public static final String c_JSON_RESPONSE_ARG="response";
	public static final String c_JSON_ERRORCODE_ARG="errorCode";
	public static final String c_JSON_MESSAGE_ARG="message";
	/**
	 * Field holding the request UUID, which identifies the request uniquely in the hypervisor
	 * operation service.
	 */
	public static final String c_JSON_UUID_ARG="uuid";
	

	
	/**
	 * Retourne le nom du composant, il doit etre unique et identifier le composant dans le monde de supervision
	 * 
	 * Le nom se doit d'etre correct
	 * 
	 * @return
	 */
	public String getName();
	
	/**
	 * Retourne la description du composant
	 * 
	 * la description se doit d'etre correct
	 * 
	 * @return
	 */
	public String getDescription();
	
	
	/**
	 * Execute une requete de type ObjectNode (au format JSON)
	 * 
	 * @param request
	 * 			l'objet JSON representant la requete a execute
	 * 
	 * L'objet JSON doit obligatoirerment contenir un String c_JSON_REQUEST_ARG permettant de distinguer les requetes onode de demande d'execution et response de retour
	 * 
	 * 				S'il s'agit d'une requete, elle doit obligatoirerment contenir:
	 * 						Un ObjectNode c_JSON_SOURCE_ARG contenant 
	 * 									un String c_JSON_COMPONENT_ARG source (responsable de l'émission de la requete)
	 * 									un String c_JSON_UUID_ARG l'uuid de la requete servant a indentifier la requete de maniere unique dans le service d'operation hypervisioneur
										un ObjectNode contenant les parametres d'entre
	 * 
	 * 				S'il s'agit d'une response elle doit contenir:
	 * 						Un ObjectNode c_JSON_COMPONENT_ARG contenant 
	 * 									un String c_JSON_COMPONENT_ARG source (responsable de l'émission de la requete)
	 * 									un String c_JSON_UUID_ARG l'uuid de la requete servant a indentifier la requete de maniere unique dans le service d'operation hypervisioneur
	 * 									Un String le code d'erreur de la requete
	 * 								Un ObjectNode contenant le message associer à la requete
	 * 
	 * @return
	 * 			L'objet JSON representant la reponse à la requete
	 */
	public ObjectNode doRequest(ObjectNode request);
	
	
	/**
	 * Gives the component the responder it uses to send operation responses back.
	 */
	void setOpeManager( SCSOperationResponder pi_opeManager);

}
