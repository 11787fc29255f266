package com.galtador.scadasoft.jsoncomponent;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The JSAdminComponent is a standard component.
 * <p>
 * Actually, it provides following functionalities :
 * <ul>
 * <li><b>GetComponents</b> : returns the list of components declared in the JSONAPI Manager.
 * <li><b>hello</b> : simple helloworld request, returns "Hello &lt;source id&gt;".
 * <li><b>countdown</b> : a long running example, allows to countdown second by second a specified number of second and sends value updates through the notification manager.
 *
 * @see AbstractJSComponent
 * @see JSComponentMgr
 */
public class JSAdminComponent extends AbstractJSComponent {

    private static final Logger s_logger = LoggerFactory.getLogger(JSAdminComponent.class);


    @Override
    public String getName() {
        // The name "JSAdmin" is also hard-coded as the component name in the countdown insert and
        // update messages. Renaming here requires renaming there too.
        return "JSAdmin";
    }

    @Override
    public String getDescription() {
        return "JSON API manager administration component";
    }


    @SCSJSONRequest("GetComponents")
    public ObjectNode doGetComponentsRequest(final ObjectNode _req, final String _sessionUser) {
        s_logger.info("JSAdminComponent doGetComponentsRequest IN:" + _req.toString());
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        ArrayNode cmp = JSComponentMgr.s_json_factory.arrayNode();
        // Builds one single-key object per component, mapping its name to its description, for
        // example [{"JSAdmin": "JSON API manager administration component"}].
        for (Map.Entry<String, IJSComponent> e : JSComponentMgr.getComponents().entrySet()) {
            ObjectNode c = JSComponentMgr.s_json_factory.objectNode();
            c.put(e.getKey(), e.getValue().getDescription());
            cmp.add(c);
        }
        resp.set("components", cmp);
        s_logger.info("JSAdminComponent doGetComponentsRequest OUT:" + resp.toString());
        return resp;
    }

    @SCSJSONRequest("hello")
    public ObjectNode doHelloRequest(final ObjectNode _req, final String _sessionUser) {
        s_logger.info("JSAdminComponent doHelloRequest IN:" + _req.toString());
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        // An empty session user gets a different reply than a known one. The check uses "".equals,
        // so a null session user gets the "Hello" branch.
        if ("".equals(_sessionUser)) {
            resp.put("msg", "Who are you?");
        }
        else {
            resp.put("msg", "Hello " + _sessionUser);
        }
        s_logger.info("JSAdminComponent doHelloRequest OUT:" + resp.toString());
        return resp;
    }

    /**
     * Simple internal class providing a countdown running in its own thread and sending value by long running operation mechanism.
     */
    public static class CountDownManager implements Runnable, IJSNotifier {

        private final String m_correlationId;
        private final INotifManager m_notifManager;
        private int m_currentValue;
        private Thread m_thread;
        private final String m_name;

        /**
         * Constructor.
         *
         * @param _correlationId The correlationId to use
         * @param _name The name of the counter to be sent
         * @param _startValue The start value
         * @param _notifManager The notification manager
         */
        public CountDownManager(final String _correlationId, final String _name, final int _startValue, final INotifManager _notifManager) {
            // Every field must be set before sendFirstMessage() reads m_currentValue and m_name,
            // and before the thread starts reading them.
            m_correlationId = _correlationId;
            m_notifManager = _notifManager;
            m_currentValue = _startValue;
            m_name = _name;
            // The insert is sent before the thread starts, so it always reaches the notification
            // manager before any update for the same correlation id.
            sendFirstMessage();
            // Start thread.
            m_thread = new Thread(this);
            m_thread.start();
        }

        /**
         * Stops the countdown thread.
         */
        @Override
        public void stop() { // From IJSNotifier
            // Interrupting wakes the thread out of sleep, which makes run() leave its loop. The
            // join then waits for run() to finish, including its unregister call.
            m_thread.interrupt();
            try {
                m_thread.join();
            }
            catch (InterruptedException _e) {
                // Nothing to do.
            }
        }

        /**
         * Counts down once per second until the value reaches zero or the thread is interrupted.
         * The first update arrives one second after the insert, so a start of 3 sends the values 3
         * (insert), then 2, 1 and 0 (updates).
         */
        @Override
        public void run() {
            boolean run = true;
            while (run) {
                try {
                    Thread.sleep(1000);
                    m_currentValue--;
                    sendMessage();
                    // Uses <= so that a start value of zero or below still ends the loop after its
                    // first update, sending 0 or a negative value, instead of counting down
                    // forever.
                    if (m_currentValue <= 0) {
                        run = false;
                        m_notifManager.stopLongOperation(m_correlationId);
                    }
                }
                catch (InterruptedException _e) {
                    // Thread.interrupt() called on us => we leave.
                    run = false;
                }
            }
            // Runs on every exit path, whether the count reached zero or the thread was
            // interrupted, so the notifier is always unregistered once the loop ends.
            m_notifManager.unregisterLongRunningOpe(this);
        }

        /**
         * Sends the initial countdown value as a long operation insert.
         */
        private void sendFirstMessage() {
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("errorCode", c_OK);
            resp.put("request", "countdown");
            // Set response object (including error Code.)
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("value", m_currentValue);
            data.put("name", m_name);
            resp.set("response", data);
            // Send message to admin component
            m_notifManager.sendLongOperationInsert(m_correlationId, "JSAdmin", resp);
        }

        /**
         * Sends the current countdown value as a long operation update.
         */
        private void sendMessage() {
            ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
            resp.put("errorCode", c_OK);
            resp.put("request", "countdown");
            // Set response object (including error Code.)
            ObjectNode data = JSComponentMgr.s_json_factory.objectNode();
            data.put("value", m_currentValue);
            data.put("name", m_name);
            resp.set("response", data);
            // Send message to admin component
            m_notifManager.sendLongOperationUpdate(m_correlationId, "JSAdmin", resp);
        }

    }

    /**
     * Countdown request implementation shows how to implement a long-running operation.
     */
    @SCSJSONRequest(
            value = "countdown",
            longRunning = true,
            inputParam = { @SCSJSONParameter(value = "name", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
                           @SCSJSONParameter(value = "start", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = true) },
                           outputParam = { @SCSJSONParameter(value = "name", type = SCSJSONParameter.SCSJSONParamType.STRING),
                                           @SCSJSONParameter(value = "value", type = SCSJSONParameter.SCSJSONParamType.NUMBER) }
    )
    public ObjectNode doCountdownRequest(final ObjectNode _req, final String _sessionUser) {
        s_logger.info("JSAdminComponent doCountdownRequest IN:" + _req.toString());
        int startValue = getIntParam("start", _req);
        String name = getStringParam("name", _req);

        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        // Without a notification manager, no value updates can be delivered, so error code 1 is
        // returned and no thread is started.
        if (m_notifManager != null) {
            // The immediate response carries only the start value. The name and the later values
            // arrive through the long operation messages.
            resp.put("value", startValue);
            String correlationId = getUUID(_req);
            // Start the countdown thread and register it to send value updates. It stops itself when reaching zero.
            CountDownManager mc = new CountDownManager(correlationId, name, startValue, m_notifManager);
            // Registration happens after the constructor has already sent the insert and started
            // the thread. Because run() waits a second before its first update, registration
            // normally comes before that update, but nothing enforces this.
            m_notifManager.registerLongRunningOpe(mc);
        }
        else {
            resp = buildErrorObject(1, "No manager available to send counter update.");
        }
        s_logger.info("JSAdminComponent doCountdownRequest OUT:" + resp.toString());
        return resp;
    }

    @Override
    public synchronized void doComponentInit() {
        // no-op
    }

}
