/*
 * Exposes two JSON requests, SendLoginCommand and SendLogoutCommand, that pass the given token to
 * the AuthorizationManagerJedis singleton to store or discard it, then answer with a short message
 * node. The store call sits outside the try block, so an exception from it leaves the handler
 * instead of becoming an error object; only building the reply is guarded.
 */
package com.galtador.scadasoft.auth.component;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.auth.jedis.AuthorizationManagerJedis;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthComponent extends AbstractJSComponent
{
    private static final Logger s_logger = LoggerFactory.getLogger(AuthComponent.class);

    private static final String LOG_PREFIX = "[AuthComponent] ";

    /**
     * Nothing to set up here: the token store is created lazily on the first getInstance call from
     * a handler.
     */
    @Override
    public void doComponentInit() {

    }

    @Override
    public String getName() {
        return "AuthComponent";
    }

    @Override
    public String getDescription() {
        return "Use this component which manages the APIs of the SCADAsoft token encrypted module.";
    }

    /**
     * role is declared but never read, and userName is passed through though the store does not
     * use it; token is mandatory with default "0", which would be stored like any other value.
     */
    @SCSJSONRequest(value = "SendLoginCommand", longRunning = false, inputParam = {
            @SCSJSONParameter(value = "userName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false),
            @SCSJSONParameter(value = "role", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = false),
            @SCSJSONParameter(value = "token", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true, defaultValue = "0")
    })
	public ObjectNode doSendLoginCommand(ObjectNode req, String sourceId) {
    	String username = getStringParam("userName", req);
    	String token    = getStringParam("token",req);

    	// Add Token
    	AuthorizationManagerJedis.getInstance().addToken(username, token);

        try {
            // s_json_factory is the shared node factory of JSComponentMgr; the reply carries only
            // the msg field.
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("msg", "Token succesffully added");
            return resp;
        } catch (Throwable t) {
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AuthenticationComponent:doSendLogoutCommand FAILURE: error when calling AuthenticationManager: " + t.getMessage());
        }
   }
    
    @SCSJSONRequest(value = "SendLogoutCommand", longRunning = false, inputParam = {
            @SCSJSONParameter(value = "userName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false),
            @SCSJSONParameter(value = "token", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true, defaultValue = "0")
    })
	public ObjectNode doSendLogoutCommand(ObjectNode req, String sourceId) {
    	// Removal matches on the token value alone; the user name plays no part.
    	String username = getStringParam("userName", req);
    	String token    = getStringParam("token",req);

    	// Remove Token
    	AuthorizationManagerJedis.getInstance().removeToken(username, token);
    	
        try {
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("msg", "Token succesffully removed");
            return resp;
        } catch (Throwable t) {
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "AuthenticationComponent:doSendLogoutCommand FAILURE: error when calling AuthenticationManager: " + t.getMessage());
        }
   }    
  
}
