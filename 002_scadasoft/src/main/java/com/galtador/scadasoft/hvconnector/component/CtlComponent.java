/*
 * Relays command requests from JSON clients to the control server named CtlCmdServer and reports
 * each command's outcome back later. The three request handlers share one shape: check the proxy
 * connection, read the parameters, take a callback id with getUUID, convert every address to its
 * RTDB form through m_notifManager, then call the sendCommand overload for an int, float or string
 * value. The immediate reply carries only the send status. Because the requests are declared
 * longRunning, the final result arrives through handleCommandEndExecution, which this component
 * receives by registering itself as the proxy's listener in doComponentInit, and it is pushed to
 * the client under the same callback id.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.ICommandListener;
import com.galtador.scadasoft.services.proxy.ScsCtlServicesProxy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as a request handler exposed through annotations and as the command listener of its
 * own proxy, so one instance links each sent command to its completion report.
 */
public class CtlComponent extends AbstractJSComponent implements ICommandListener {

    /**
     * Logger
     */
    private final static Logger s_logger = LoggerFactory.getLogger(CtlComponent.class);

    private final static String LOG_PREFIX = "[CtlComponent] ";

    /**
     * CtlCmdServer proxy
     */
    private ScsCtlServicesProxy m_ctlService = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void doComponentInit() {
        // The remote environment comes from SCSConfManager; every request handler dereferences
        // m_ctlService, so this must run before any request is served or the handlers hit a null
        // proxy.
        m_ctlService = new ScsCtlServicesProxy(SCSConfManager.instance().getRemoteEnv(), "CtlCmdServer");
        // Registers this instance so the proxy can deliver completion reports to
        // handleCommandEndExecution.
        m_ctlService.setListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "CtlComponent";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Use this component to send commands to the Scadasoft control server.";
    }

    /**
     * longRunning marks a request whose final result is delivered later; names and value are
     * mandatory, while the three flags default to 0 when omitted and are passed as plain ints to
     * the proxy.
     */
    @SCSJSONRequest(value = "SendIntCommand",
            longRunning = true,
            inputParam = {
                @SCSJSONParameter(value = "names", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
                @SCSJSONParameter(value = "value", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true),
                @SCSJSONParameter(value = "bypassInitCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "bypassRetCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "sendAnyway", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")})
    public ObjectNode doSendIntCommand(ObjectNode req, String sourceId) {
        // A disconnected proxy is reported at once with c_SERVER_NOT_CONNECTED, before any
        // parameter is read or any command is sent.
        if (!m_ctlService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlCmdServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlCmdServer");
        }

        // Parameters are read outside the try block, so a failure while reading them is not turned
        // into c_UNKNOWN_SERVER_ERROR here and propagates to the caller.
        String[] names = getStringArrayParam("names", req);
        int value = getIntParam("value", req);
        int bypassInitCond = getIntParam("bypassInitCond", req);
        int bypassRetCond = getIntParam("bypassRetCond", req);
        int sendAnyway = getIntParam("sendAnyway", req);

        // The callback id taken from the request is passed to the server and comes back in
        // handleCommandEndExecution, where it selects the long operation to update.
        String cmdCallbackId = getUUID(req);
        String command = "SendIntCommand";

        int res;

        try {
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("firstMessage", command + " sent");

            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            // errorCode starts at 0 and is overwritten below with the value sendCommand returns,
            // so this reply reports the send status, not the command outcome.
            resp.put("errorCode", 0);
            resp.put("request", "SendIntCommand");
            resp.set("response", data);

            // Convert scacern address to rtdb address
            for (int i = 0; i < names.length; i++) {
                // Each element is replaced in place, so the array handed to the proxy holds only
                // converted addresses; a request with two names sends two converted addresses
                // sharing one value.
                names[i] = m_notifManager.convertToRTDBAddress(names[i]);
            }

            // send the command
            res = m_ctlService.sendCommand(names, value, bypassInitCond, bypassRetCond, sendAnyway, sourceId, cmdCallbackId);
            resp.put("errorCode", res);
            return resp;
        } catch (Throwable t) {
            // Any throwable from conversion or sending is logged with its stack trace and answered
            // with c_UNKNOWN_SERVER_ERROR plus the exception message, so failures inside the try
            // block still produce a JSON reply.
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSendIntCommand FAILURE: error when calling CtlCmdServer: " + t.getMessage());
        }
    }

    @SCSJSONRequest(value = "SendFloatCommand",
            longRunning = true,
            inputParam = {
                @SCSJSONParameter(value = "names", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
                @SCSJSONParameter(value = "value", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true),
                @SCSJSONParameter(value = "bypassInitCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "bypassRetCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "sendAnyway", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")})
    public ObjectNode doSendFloatCommand(ObjectNode req, String sourceId) {
        if (!m_ctlService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CtlCmdServer");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlCmdServer");
        }

        String[] names = getStringArrayParam("names", req);
        // Same flow as doSendIntCommand; only the value is read as a float and goes through the
        // float overload of sendCommand.
        float value = getFloatParam("value", req);
        int bypassInitCond = getIntParam("bypassInitCond", req);
        int bypassRetCond = getIntParam("bypassRetCond", req);
        int sendAnyway = getIntParam("sendAnyway", req);

        String cmdCallbackId = getUUID(req);
        String command = "SendFloatCommand";

        int res;

        try {
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("firstMessage", command + " sent");

            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("errorCode", 0);
            resp.put("request", "SendFloatCommand");
            resp.set("response", data);

            // Convert scacern address to rtdb address
            for (int i = 0; i < names.length; i++) {
                names[i] = m_notifManager.convertToRTDBAddress(names[i]);
            }

            // send the command
            res = m_ctlService.sendCommand(names, value, bypassInitCond, bypassRetCond, sendAnyway, sourceId, cmdCallbackId);
            resp.put("errorCode", res);
            return resp;
        } catch (Throwable t) {
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSendFloatCommand FAILURE: error when calling CtlCmdServer: " + t.getMessage());
        }
    }

    @SCSJSONRequest(value = "SendStringCommand",
            longRunning = true,
            inputParam = {
                @SCSJSONParameter(value = "names", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
                @SCSJSONParameter(value = "value", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
                @SCSJSONParameter(value = "bypassInitCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "bypassRetCond", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0"),
                @SCSJSONParameter(value = "sendAnyway", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "0")})
    public ObjectNode doSendStringCommand(ObjectNode req, String sourceId) {
        if (!m_ctlService.isConnected()) {
            s_logger.error("BAManagerComponent FAILURE: no connection to CTL server");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to CtlCmdServer");
        }

        String[] names = getStringArrayParam("names", req);
        // The string value selects the String overload of sendCommand; everything else matches the
        // int variant.
        String value = getStringParam("value", req);
        int bypassInitCond = getIntParam("bypassInitCond", req);
        int bypassRetCond = getIntParam("bypassRetCond", req);
        int sendAnyway = getIntParam("sendAnyway", req);

        String cmdCallbackId = getUUID(req);
        String command = "SendStringCommand";

        int res;

        try {
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("firstMessage", command + " sent");

            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("errorCode", 0);
            resp.put("request", "SendStringCommand");
            resp.set("response", data);

            // Convert scacern address to rtdb address
            for (int i = 0; i < names.length; i++) {
                names[i] = m_notifManager.convertToRTDBAddress(names[i]);
            }

            // send the command
            res = m_ctlService.sendCommand(names, value, bypassInitCond, bypassRetCond, sendAnyway, sourceId,cmdCallbackId);
            resp.put("errorCode", res);
            return resp;
        } catch (Throwable t) {
            s_logger.error(LOG_PREFIX + t.getMessage(), t);
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSendStringCommand FAILURE: error when calling CtlCmdServer: " + t.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleCommandEndExecution(String envName, String address, int errorCode, List<String> errorText, String callbackId) {
        // resp carries the summary message and errorCode; data carries the address and the
        // server's error lines and is nested under response.
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        ObjectNode data = JSComponentMgr.s_json_factory.objectNode();

        data.put("address", address);

        // Only 0 and 1212 to 1215 get a summary text: 0 gives success, 1212 and 1213 a failure,
        // 1214 and 1215 a timeout failure; any other code leaves resp without a message field,
        // though errorCode below still reports it.
        switch (errorCode) {
            case 0:
                        resp.put("message","command executed successfully");
                        break;
            case 1212:
                    resp.put("message","command failed");
                    break;
            case 1213:
                    resp.put("message","command failed");
                    break;
            case 1214:
                    resp.put("message", "command failed (timeout)");
                    break;
            case 1215:
                    resp.put("message", "command failed (timeout)");
                    break;
            default:
                    break;
        }

        ArrayNode mesgTab = JSComponentMgr.s_json_factory.arrayNode();
        for (String s: errorText) {
            // Empty strings are dropped, so errorText of ["", "text"] yields a message array
            // holding only "text".
            if (!"".equals(s))
            mesgTab.add(s);
        }

        data.set("message", mesgTab);
        // The request name is the generic SendCommand whichever of the three send requests started
        // the operation, since the callback receives no value type.
        resp.put("request", "SendCommand");
        resp.put("errorCode", errorCode);
        resp.set("response", data);

        // The final result is inserted before stopLongOperation closes the operation with this
        // callback id, so the client gets it under the same id the send request used.
        m_notifManager.sendLongOperationInsert(callbackId, "CtlComponent", resp);
        m_notifManager.stopLongOperation(callbackId);
    }
}
