/*
 * Exposes JSON requests that subscribe to, cancel and delete polling of database points on a
 * remote poller service, and streams each polled batch back to the client. Subscribe builds a
 * field list from the request addresses and creates one PollerNotificationManager per
 * subscription. That manager serves as the poll listener and the long-running operation, and is
 * stored in m_pollingList under the request's UUID. Unsubscribe takes the entry out again and
 * stops it. Each manager turns polled fields into a JSON message, sent through the notification
 * manager or posted to a caller-given callback URL. Server state changes make it resubscribe, or
 * drop the subscription and report the poller DOWN.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.DbmFieldList;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IPollerListener;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsPollerServicesProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PollerComponent extends AbstractJSComponent
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PollerComponent.class);

    /**
     * Created in doComponentInit; every request handler checks its connection before use, and each
     * subscription manager keeps its own reference to it.
     */
    private ScsPollerServicesProxy m_pollerService = null;
    // list of correlation id->poller notification manager
    private Map<String, PollerNotificationManager> m_pollingList = new HashMap<String, PollerComponent.PollerNotificationManager>();

    @Override
    public void doComponentInit()
    {
        // Connects to the server named DbmPoller in the remote environment given by the
        // configuration manager.
        m_pollerService = new ScsPollerServicesProxy(SCSConfManager.instance().getRemoteEnv(), "DbmPoller");
    }

    @Override
    public String getName()
    {
        return "PollerComponent";
    }

    @Override
    public String getDescription()
    {
        return "Use this component to subscribe or to remove a subscription to a list of database points (addresses).";
    }

    /**
     * Deletes a poller group by the name given in the request without touching m_pollingList, so a
     * subscription whose group is deleted this way stays registered here.
     */
    @SCSJSONRequest(value = "DeleteGroup",
            inputParam = @SCSJSONParameter(value = "groupName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
            outputParam = @SCSJSONParameter(value = "operationResult", type = SCSJSONParameter.SCSJSONParamType.NUMBER))
    public ObjectNode doDeleteGroup(final ObjectNode req, String sourceId)
    {
        if (!m_pollerService.isConnected()) {
            LOGGER.error("PollerComponent FAILURE: no connection to DbmPoller");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "PollerComponent FAILURE: no connection to DbmPoller");
        }
        String groupName = getStringParam("groupName", req);
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        try {
            int operationResult = m_pollerService.deleteGroup(groupName);
            resp.put("operationResult", operationResult);
            // -1 is the proxy's failure marker; any other value, including 0, is handed back to
            // the caller as operationResult.
            if (operationResult != -1) {
                return resp;
            } else {
                return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "doDeleteGroup FAILURE: error when calling DbmPoller");
            }
        }
        catch (Throwable t) {
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "doDeleteGroup FAILURE: error when calling DbmPoller: " + t.getMessage());
        }
    }

    /**
     * Starts a long-running subscription that polls the requested addresses every periodMS
     * milliseconds (1000 if absent). The reply carries the subscription id, the UUID the caller
     * must pass to Unsubscribe, and pollerState UP.
     */
    @SCSJSONRequest(value = "Subscribe", longRunning = true, 
            inputParam = { @SCSJSONParameter(value = "groupName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = "dbgroup"),
                    @SCSJSONParameter(value = "dbaddress", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true),
                    @SCSJSONParameter(value = "periodMS", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "1000"),
                    @SCSJSONParameter(value = "watchdog", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "10"),
                    @SCSJSONParameter(value = "sequence", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "1"),
                    @SCSJSONParameter(value = "callback", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = "") }, 
                    outputParam = {@SCSJSONParameter(value = "subscriptionId", type = SCSJSONParameter.SCSJSONParamType.NUMBER),
                                    @SCSJSONParameter(value = "subUUID", type = SCSJSONParameter.SCSJSONParamType.STRING),
                                    @SCSJSONParameter(value = "sequence", type = SCSJSONParameter.SCSJSONParamType.NUMBER) })
    public ObjectNode doSubscribeAddresses(final ObjectNode req, String sourceId)
    {
        if (!m_pollerService.isConnected()) {
            LOGGER.error("PollerComponent FAILURE: no connection to DbmPoller");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "PollerComponent FAILURE: no connection to DbmPoller");
        }
        String groupName = getStringParam("groupName", req);
        String callback = getStringParam("callback", req);
        // An empty callback means messages go through the notification manager; a non-empty one
        // must pass the manager's allow check before any subscription is created.
        if (!"".equals(callback) && !JSComponentMgr.isCallbackAllowed(callback))
            return buildErrorObject(c_BAD_PARAM_ERROR, "PollerComponent:doSubscribeAddresses FAILURE: callback not allowed: " + callback);
        ArrayNode dbaddress = getArrayParam("dbaddress", req);
        int periodMS = getIntParam("periodMS", req);
        DbmFieldList dbmfield = new DbmFieldList("subscribegroup");

        // Each array element is read as text, so a numeric address 12 becomes the field "12"; an
        // empty array gives an empty field list.
        for (JsonNode naddr : dbaddress) {
            String a = naddr.asText();
            dbmfield.add(new DbmField(a));
        }

        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        // This id keys the subscription everywhere: the map entry, the state listener, the
        // long-operation messages and the poller group named "G" plus the id.
        String correlationId = getUUID(req);
        try {
            // The manager has to exist before the poller call because it is passed in as the poll
            // listener.
            PollerNotificationManager pollerNotifMgr = new PollerNotificationManager(m_notifManager, groupName, correlationId);

            int subscriptionId = m_pollerService.subscribeAddressesMS("G" + correlationId, dbmfield.getFields(), pollerNotifMgr, periodMS, true);
            // On -1 the manager is neither stored nor registered, and no state listener has been
            // added yet.
            if (subscriptionId == -1)
                return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "PollerComponent:doSubscribeAddresses FAILURE: error when calling DbmPoller");
            // setInfo also registers the manager as a state listener, so reconnect handling begins
            // only after a successful subscribe.
            pollerNotifMgr.setInfo(m_pollerService, subscriptionId, periodMS, dbmfield.getFields());
            pollerNotifMgr.setCallback(callback);
            // Stored under the same id returned as subUUID, which is how Unsubscribe finds it.
            m_pollingList.put(correlationId, pollerNotifMgr);
            m_notifManager.registerLongRunningOpe(pollerNotifMgr);

            resp.put("subscriptionId", subscriptionId);
            resp.put("subUUID", correlationId);
            resp.put("pollerState", "UP");
            return resp;
        }
        catch (Throwable t) {
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "PollerComponent:doSubscribeAddresses FAILURE: error when calling DbmPoller: " + t.getMessage());
        }
    }

    /**
     * Stops and unregisters the manager stored under subUUID; an unknown or already removed id is
     * not an error and still yields an empty object.
     */
    @SCSJSONRequest(value = "Unsubscribe", 
            inputParam = @SCSJSONParameter(value = "subUUID", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true))
    public ObjectNode doUnSubscribeAddresses(final ObjectNode req, String sourceId)
    {
        if (!m_pollerService.isConnected()) {
            LOGGER.error("PollerComponent FAILURE: no connection to DbmPoller");
            return buildErrorObject(c_SERVER_NOT_CONNECTED, "PollerComponent FAILURE: no connection to DbmPoller");
        }
        String subUUID = getStringParam("subUUID", req);
        try {
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            // Removing first makes a repeated Unsubscribe with the same id do nothing.
            PollerNotificationManager notifMgr = m_pollingList.remove(subUUID);
            if (notifMgr != null) {
                notifMgr.stop();
                m_notifManager.unregisterLongRunningOpe(notifMgr);
            }
            return resp;
        }
        catch (Throwable t) {
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "PollerComponent:doUnSubscribeAddresses FAILURE: error when calling DbmPoller: " + t.getMessage());
        }
    }

    /**
     * Bridges one subscription: receives polled fields and server state changes and turns them
     * into Subscribe messages for a single correlation id.
     */
    public static class PollerNotificationManager implements IJSNotifier, IPollerListener, IServerStateListener
    {
        private final INotifManager m_notifManager;
        private String m_correlationId;
        /**
         * Chooses between insert and update; it is cleared only on the notification-manager path,
         * never when a callback URL is used.
         */
        private boolean m_isFirstNotif = true;
        private String m_groupName;
        /**
         * Set by setInfo and rewritten by doSubscribe and doUnSubscribe; -1 means the poller holds
         * no subscription for this manager.
         */
        private int m_subscriptionId;
        private ScsPollerServicesProxy m_pollerService;
        private int m_periodMS;
        private List<DbmField> m_dbaddress;
        /**
         * Empty means deliver through the notification manager; otherwise every data message is
         * posted to this URL.
         */
        private String m_callback = "";

        public PollerNotificationManager(INotifManager notifManager, final String groupname, String correlationId)
        {
            m_notifManager = notifManager;
            m_correlationId = correlationId;
            m_groupName = groupname;
        }

        public void setCallback(String cb) {
            m_callback = cb;
        }

        /**
         * Must run after a successful subscribe and before stop or any state change, since those
         * use the proxy stored here.
         */
        public void setInfo(ScsPollerServicesProxy pollerService, int subscriptionId, int periodMS, List<DbmField> dbaddress)
        {
            m_pollerService = pollerService;
            m_subscriptionId = subscriptionId;
            m_periodMS = periodMS;
            m_dbaddress = dbaddress;
            m_pollerService.addStateListener(m_correlationId, this);

        }

        /**
         * Ends the long operation and stops listening to server state. It cancels the subscription
         * and deletes its group only while one is active. After a DOWN state the id is -1, so
         * neither call is made.
         */
        @Override
        public void stop() {
            m_notifManager.stopLongOperation(m_correlationId);
            m_pollerService.removeStateListener(m_correlationId);
            if (m_subscriptionId != -1) {
                m_pollerService.unSubscribeAddresses(m_subscriptionId);
                m_pollerService.deleteGroup("G" + m_correlationId);
            }

        }

        /**
         * Builds {errorCode:0, request:"Subscribe", response:{groupName, subUUID, pollerState:UP,
         * data}} with one data entry per polled field, using the group name from construction
         * rather than the argument.
         */
        public void handleFields(final String groupName, final List<DbmField> dbmfields, int subscriptionId)
        {
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
            ObjectNode jsdata = JSComponentMgr.s_json_factory.objectNode();
            for (DbmField f : dbmfields) {
                ScsJSONUtil.addToJSONNode(jsdata, f);
            }
            objNode.put("groupName", m_groupName);
            objNode.put("subUUID", m_correlationId);
            objNode.put("pollerState", "UP");
            objNode.set("data", jsdata);
            resp.put("errorCode", 0);
            resp.put("request", "Subscribe");
            resp.set("response", objNode);
            if ("".equals(m_callback)) {
                // The first message for this correlation id goes out as an insert, every later one
                // as an update.
                if (m_isFirstNotif) {
                    m_notifManager.sendLongOperationInsert(m_correlationId, "PollerComponent", resp);
                    m_isFirstNotif = false;
                }
                else
                    m_notifManager.sendLongOperationUpdate(m_correlationId, "PollerComponent", resp);
            } else {
                try {

                    // Each batch opens a new connection and posts the JSON body; any response code
                    // other than 201 is only logged, and nothing is retried.
                    URL url = new URL(m_callback);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");

                    String input = resp.toString();

                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(input.getBytes());
                    }

                    if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                        LOGGER.warn("Error calling {}: {}", m_callback, conn.getResponseCode());
                    }
                    conn.disconnect();

                }
                catch (MalformedURLException e) {
                    // All failures here are logged and absorbed, so the method returns normally
                    // whatever happens to the callback.
                    LOGGER.warn("Invalid URL: '{}'", m_callback);
                }
                catch (IOException e) {
                    LOGGER.warn("IOError calling {}:{}", m_callback, e.getMessage());
                }
                catch (Exception e) {
                    LOGGER.warn("Error calling {}:{}", m_callback, e.getMessage());
                }
            }
        }

        /**
         * synchronized so state changes for one manager apply one at a time; both branches test
         * m_subscriptionId first, so repeated states do not double-subscribe or double-cancel.
         */
        @Override
        public synchronized void handleState(int state)
        {
            // subscribe again on state 1, otherwise drop the subscription and report DOWN
            if (state == 1)
                doSubscribe();
            else
                doUnSubscribe(true);
        }

        private void doSubscribe()
        {
            // Resubscribes only after the previous subscription was dropped; the poller's answer,
            // -1 included, becomes the new id, so a failed attempt is tried again on the next
            // state 1.
            if (m_subscriptionId == -1)

            {
                LOGGER.debug("DBMSubscription doSubscribe group {} ...", "G"+m_correlationId);
                m_subscriptionId = m_pollerService.subscribeAddressesMS("G"+m_correlationId, m_dbaddress, this, m_periodMS, true);
                LOGGER.debug("DBMSubscription subid {} group {} ...", m_subscriptionId, "G"+m_correlationId);

            }
        }

        private void doUnSubscribe(boolean invalidStatus)
        {
            // Cancels only when active, then sets -1 so a later state 1 resubscribes and stop
            // skips the cancel.
            if (m_subscriptionId != -1)

            {
                LOGGER.debug("PollerComponent doUnSubscribe subid {} groupname {} ...", m_subscriptionId, "G"+m_correlationId);
                m_pollerService.unSubscribeAddresses(m_subscriptionId);
                m_subscriptionId = -1;  //default
            }
            // The DOWN message has an empty data object and is always sent as an update, even when
            // no insert was sent before.
            if (invalidStatus) {
                ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
                ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
                ObjectNode jsdata = JSComponentMgr.s_json_factory.objectNode();
                objNode.put("groupName", m_groupName);
                objNode.put("subUUID", m_correlationId);
                objNode.set("data", jsdata);
                objNode.put("pollerState", "DOWN");
                resp.put("errorCode", 0);
                resp.put("request", "Subscribe");
                resp.set("response", objNode);
                m_notifManager.sendLongOperationUpdate(m_correlationId, "PollerComponent", resp);
            }
        }

        
    }
}
