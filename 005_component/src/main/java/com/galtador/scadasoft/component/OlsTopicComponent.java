/*
 * Exposes SCADAsoft OLS lists as notification topics for JSON clients. GetOlsTopicName derives a
 * topic name from the list server, list name, filter and sorted field names.
 * GetCurrentOlsTopicData creates one OlsTopicManager per topic on first use, and on later calls
 * returns that manager's cached snapshot. Each manager watches its list server's connection state
 * and subscribes to the OLS list when the server is up. It turns each batch of list changes into a
 * numbered created/updated/deleted notification sent through the notification manager, and keeps
 * the current rows in memory. When the server leaves the up state, the manager unsubscribes,
 * reports every cached row as deleted and empties the cache.
 */
package com.galtador.scadasoft.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter.SCSJSONParamType;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IOlsEventsListener;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;
import com.galtador.scadasoft.services.proxy.ScsServicesProxy;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OlsTopicComponent extends AbstractJSComponent {

  private final static Logger LOGGER = LoggerFactory.getLogger(OlsTopicComponent.class);

  /**
   * Owns one OLS list subscription for one topic. It is the state listener for the proxy, the
   * receiver of list events and the long-running operation registered with the notification
   * manager, so all three callback paths share its fields.
   */
  private static class OlsTopicManager implements IServerStateListener, IOlsEventsListener, IJSNotifier {

    private final INotifManager m_notifManager;
    private String m_topic;
    /**
     * Current rows keyed by the string value of their "ID" field, each holding the JSON entry last
     * sent for it; every access is synchronized on the map itself.
     */
    private Map<String, ObjectNode> m_currentEvents;
    private String m_listServer;
    /**
     * -1 means no active subscription; any other value is the id returned by subscribeOlsList and
     * needed to unsubscribe.
     */
    private int m_subscriptionId = -1;
    /**
     * Next sequence number to stamp on a notification; it is read and incremented only while
     * holding the m_currentEvents lock, so snapshots and notifications are numbered consistently.
     */
    private long m_sequence = 0;
    /**
     * Guards m_subscriptionId so that a subscribe and an unsubscribe cannot interleave.
     */
    private Object m_lock = new Object();
    private String m_listName;
    private List<String> m_fieldList;
    private String m_filter;
    private ScsOlsServicesProxy m_olsproxy;

    public OlsTopicManager(final INotifManager nm, String topicName) {
      m_currentEvents = new HashMap<String, ObjectNode>();
      m_notifManager = nm;
      m_topic = topicName;
    }

    /**
     * Stores the subscription parameters before registering the state listener, because
     * doSubscribe reads them once a state callback arrives.
     */
    public void start(ScsOlsServicesProxy olsService, String listServer, String listName, List<String> fieldList, String filter) {
      m_listName = listName;
      m_fieldList = fieldList;
      m_filter = filter;
      m_listServer = listServer;
      m_olsproxy = olsService;
      m_olsproxy.addStateListener(m_topic, this);

    }

    /**
     * Passes false, so the proxy is released but clients get no deletion notification and the
     * cached rows stay in place.
     */
    public void stop() {
      m_olsproxy.removeStateListener(m_topic);
      doUnSubscribe(false);
    }

    @Override
    public void handleState(int state) {
      // state 1 means the OLS server is connected
      if (state == ScsServicesProxy.STATE_UP) {
        doSubscribe();
      } else {
        // Any state other than STATE_UP drops the subscription and tells clients that all cached
        // rows are gone.
        doUnSubscribe(true);
      }
    }

    private void doSubscribe() {
      synchronized (m_lock) {
        // Makes repeated up notifications idempotent, so a second STATE_UP does not open a second
        // subscription.
        if (m_subscriptionId != -1) {
          LOGGER.debug("OlsTopicComponent subscribes to the OLS list {} is already done with id {}",
              m_listName,
              m_subscriptionId);
          return;
        }
        // If the proxy is not connected, nothing happens and the id stays -1, so a later STATE_UP
        // will retry.
        if (m_olsproxy.isConnected()) {
          LOGGER.debug("OlsTopicComponent subscribe to OLS List {}@{}", m_olsproxy.getSrvName(), m_olsproxy.getEnvName());
          m_subscriptionId = m_olsproxy.subscribeOlsList(m_listName, m_fieldList, m_filter, this);
          // A failed subscribe leaves the id at -1, so the next doSubscribe call tries again.
          if (m_subscriptionId == -1) {
            LOGGER.error("OlsTopicComponent subscribing to the OLS list {} has failed", m_listName);
          }
        }
      }
    }

    private void doUnSubscribe(boolean invalidStatus) {
      if (m_subscriptionId == -1) {
        return;
      }
      int subid = -1;
      // The id is swapped to -1 under the lock so that handleEvents starts discarding batches at
      // once and a later doSubscribe may subscribe again; the remote unsubscribe then runs outside
      // the lock.
      synchronized (m_lock) {
        subid = m_subscriptionId;
        m_subscriptionId = -1;
      }
      if (m_olsproxy != null && subid != -1) {
        LOGGER.debug("OlsTopicComponent unsubscribes from OLS List {}", m_listName);
        m_olsproxy.unsubscribeOlsList(subid);
      }
      // Only a state loss empties the cache. The deletion notice is built from the cached IDs, so
      // it has to be sent before the clear.
      if (invalidStatus && m_currentEvents.size() > 0) {
        sendDelete();
        synchronized (m_currentEvents) {
          m_currentEvents.clear();
        }
      }
    }

    /**
     * Fills the response with the current OLS data of this topic. Deleted
     * entries are not sent.
     */
    public void getEvents(ObjectNode resp) {
      ArrayNode created = JSComponentMgr.s_json_factory.arrayNode();

      resp.put("listServer", m_listServer);
      resp.put("listName", m_listName);
      synchronized (m_currentEvents) {
        // Reports the last sequence number already sent, or -1 if none has been sent. For example,
        // after notifications 0 and 1, m_sequence is 2 and the snapshot says 1, which ties it to
        // the notification stream.
        resp.put("sequence", m_sequence - 1);
        Iterator<ObjectNode> it = m_currentEvents.values().iterator();
        while (it.hasNext()) {
          ObjectNode on = it.next();
          created.add(on);
        }
      }
      // With no cached rows, "currentData" is left out rather than sent as an empty array.
      if (created.size() > 0) {
        resp.set("currentData", created);
      }
    }

    /**
     * Builds one notification that lists every cached ID under "deleted" and uses up one sequence
     * number, just like a regular event batch.
     */
    private void sendDelete() {
      ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
      ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
      ArrayNode deleted = JSComponentMgr.s_json_factory.arrayNode();
      objNode.put("listServer", m_listServer);
      objNode.put("listName", m_listName);
      synchronized (m_currentEvents) {
        objNode.put("sequence", m_sequence);
        m_sequence++;
        for (String id : m_currentEvents.keySet()) {
          ObjectNode entry = JSComponentMgr.s_json_factory.objectNode();
          entry.set("ID", JSComponentMgr.s_json_factory.textNode(id));
          deleted.add(entry);
        }
      }
      objNode.set("deleted", deleted);
      resp.put("errorCode", 0);
      resp.put("request", "OlsTopicNotification");
      resp.set("response", objNode);
      m_notifManager.sendLongOperationUpdate(m_topic,
          "OlsTopicComponent",
          resp);
    }

    /**
     * <p>
     * Send a subscription event to the topic. An event contains
     * information about the part of the list that was changed.
     * </p>
     * <p/>
     * <p>
     * The output of this notification is a JSON structure of the form:
     * </p>
     * <p/>
     * <pre>
     * {@code
     *                           {
     *                                    "response":
     *                                    {
     *                                             "listServer":"",
     *                                             "listName":"",
     *                                             "sequence":0,
     *                                             "deleted":[],
     *                                             "created":[],
     *                                             "updated":[]
     *                                    },
     *                                    "request":"OlsTopicNotification",
     *                                    "errorCode":0
     *                           }
     *                           }
     * </pre>
     *
     * @param subID  An internal subscription identifier
     * @param events Event that contains list part that changed
     */
    @Override
    public void handleEvents(int subID, List<ScsFieldMap> events) {
      // Batches that arrive after doUnSubscribe has cleared the id are dropped, so they neither
      // reach clients nor refill the cache.
      if (m_subscriptionId == -1) {
        // ols subscription was canceled, so we discard current events
        return;
      }
      ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
      ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
      ArrayNode deleted = JSComponentMgr.s_json_factory.arrayNode();
      ArrayNode created = JSComponentMgr.s_json_factory.arrayNode();
      ArrayNode updated = JSComponentMgr.s_json_factory.arrayNode();
      objNode.put("listServer", m_listServer);
      objNode.put("listName", m_listName);
      synchronized (m_currentEvents) {
        // One sequence number covers the whole batch. For example, with m_sequence at 5, a batch
        // that creates ID a and deletes ID b goes out as sequence 5 with created [a] and deleted
        // [b], and m_sequence becomes 6.
        objNode.put("sequence", m_sequence);
        m_sequence++;
        for (ScsFieldMap fm : events) {
          // mode 3 = deleted, 1 = created, 2 = updated
          if (fm.getMode() == ScsFieldMap.DELETION) {
            ObjectNode id = JSComponentMgr.s_json_factory.objectNode();
            id.set("ID", ScsJSONUtil.scsdata2json(fm.get("ID")));
            deleted.add(id);
            // Deletion notices carry only the ID, and the row is removed from the snapshot under
            // the same lock.
            m_currentEvents.remove(fm.get("ID").getStringValue());
          } else {
            // Every field of the map, ID included, is converted to JSON, so the entry sent to
            // clients is the same object that is stored in the snapshot.
            ObjectNode entry = JSComponentMgr.s_json_factory.objectNode();
            for (Map.Entry<String, ScsData> f : fm.entrySet()) {
              JsonNode v = ScsJSONUtil.scsdata2json(f.getValue());
              entry.set(f.getKey(), v);
            }
            if (fm.getMode() == ScsFieldMap.CREATE) {
              created.add(entry);
              m_currentEvents.put(fm.get("ID").getStringValue(), entry);
            } else if (fm.getMode() == ScsFieldMap.UPDATE) {
              updated.add(entry);
              fm.setMode(ScsFieldMap.CREATE);
              // An update replaces the stored entry for that ID entirely, so later snapshots show
              // the latest field values.
              m_currentEvents.put(fm.get("ID").getStringValue(), entry);
            }
          }
        }
      }
      // Empty categories are left out, so clients must treat a missing "deleted", "created" or
      // "updated" key as empty.
      if (deleted.size() > 0) {
        objNode.set("deleted", deleted);
      }
      if (created.size() > 0) {
        objNode.set("created", created);
      }
      if (updated.size() > 0) {
        objNode.set("updated", updated);
      }
      resp.put("errorCode", 0);
      resp.put("request", "OlsTopicNotification");
      resp.set("response", objNode);
      m_notifManager.sendLongOperationUpdate(m_topic,
          "OlsTopicComponent",
          resp);
    }

  }

  /**
   * One manager per full topic name, so requests with the same server, list, filter and field set
   * share a single subscription.
   */
  private Map<String, OlsTopicManager> m_olsTopicMap = new HashMap<String, OlsTopicManager>();
  /**
   * One proxy per list server, shared by every topic on that server.
   */
  private Map<String, ScsOlsServicesProxy> m_olsServiceMap = new HashMap<String, ScsOlsServicesProxy>();

  public OlsTopicComponent() {
  }

  @Override
  public void doComponentInit() {
  }

  @Override
  public String getName() {
    return "OlsTopicComponent";
  }

  @Override
  public String getDescription() {
    return "Use this component to create a topic from a SCADAsoft OLS list.";
  }

  /**
   * Synchronized on the component so that concurrent first requests for a list server create only
   * one proxy. The environment name comes from the system property scadasoft.remote.envname, with
   * "SRV1" as the default.
   */
  private synchronized ScsOlsServicesProxy getOlsService(String listServer) {
    ScsOlsServicesProxy proxy = m_olsServiceMap.get(listServer);
    if (proxy == null) {

      String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
      proxy = new ScsOlsServicesProxy(remoteEnv, listServer);
      m_olsServiceMap.put(listServer, proxy);
    }
    return proxy;
  }

  private String buildTopicName(final String listServer,
      String listName,
      List<String> fieldList,
      String filter) {
    // topic name format to return is
    // /topic/<listServer>.<listName>.<filter>.<fieldNames>
    // where fieldNames is the sorted concatenation of the field names.
    String topic = "/topic/" + listServer + "." + listName;
    // filter is an optional element
    if (filter != null && filter.length() > 0) {
      topic = topic + "." + filter;
    }
    // For example, listServer "S", listName "L", filter "x" and fields ["b","a"] give
    // "/topic/S.L.x.ab"; with an empty filter the result is "/topic/S.L.ab", and with no fields it
    // stops at "/topic/S.L.x".
    if (fieldList.size() > 0) {
      topic = topic + ".";
      // Sorts the caller's list in place with a locale-aware Collator, so the topic does not
      // depend on field order; the sorted list is also the one later passed to the subscription.
      Collections.sort(fieldList, Collator.getInstance());
      for (String f : fieldList) {
        topic = topic + f;
      }
    }
    return topic;
  }

  /**
   * Returns the topic name built from the subscription parameters.
   */
  @SCSJSONRequest(value = "GetOlsTopicName",
      description = "Return topic name based on subscription parameters",
      inputParam = {
          @SCSJSONParameter(value = "listServer",
              type = SCSJSONParamType.STRING,
              mandatory = true),
          @SCSJSONParameter(value = "listName",
              type = SCSJSONParamType.STRING,
              mandatory = true),
          @SCSJSONParameter(value = "fieldList",
              // field list may be empty
              type = SCSJSONParamType.ARRAY,
              mandatory = false,
              defaultValue = ""),
          @SCSJSONParameter(value = "filter",
              type = SCSJSONParamType.STRING,
              mandatory = false,
              defaultValue = "")
      },
      outputParam = {
          @SCSJSONParameter(value = "topicname",
              type = SCSJSONParamType.STRING)
      })
  public ObjectNode doGetOlsTopicName(final ObjectNode req, String sourceId) {
    String listServer = getStringParam("listServer", req);
    String listName = getStringParam("listName", req);
    // Arrays.asList yields a fixed-size list that still allows the in-place sort done by
    // buildTopicName.
    List<String> fieldList = Arrays.asList(getStringArrayParam("fieldList", req));
    String filter = getStringParam("filter", req);

    String topic = buildTopicName(listServer, listName, fieldList, filter);

    ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
    resp.put("topicname", topic);
    return resp;
  }

  /**
   * Start notification of the given list if it is not already started, otherwise get the current list content.
   * Only non deleted entries of the list are returned.
   */
  @SCSJSONRequest(value = "GetCurrentOlsTopicData",
      longRunning = true,
      description = "Return current state of OLS list, to be able to consume message on the STOMP broker.",
      inputParam = {
          @SCSJSONParameter(value = "listServer",
              type = SCSJSONParamType.STRING,
              mandatory = true),
          @SCSJSONParameter(value = "listName",
              type = SCSJSONParamType.STRING,
              mandatory = true),
          @SCSJSONParameter(value = "fieldList",
              // field list may be empty
              type = SCSJSONParamType.ARRAY,
              mandatory = false,
              defaultValue = ""),
          @SCSJSONParameter(value = "filter",
              type = SCSJSONParamType.STRING,
              mandatory = false,
              defaultValue = "")
      },
      outputParam = {
          @SCSJSONParameter(value = "sequence",
              type = SCSJSONParamType.NUMBER),
          @SCSJSONParameter(value = "currentData",
              type = SCSJSONParamType.ARRAY)
      })
  public ObjectNode doGetCurrentOlsTopicData(final ObjectNode req, String sourceId) {
    String listServer = getStringParam("listServer", req);
    String listName = getStringParam("listName", req);
    List<String> fieldList = Arrays.asList(getStringArrayParam("fieldList", req));
    String filter = getStringParam("filter", req);

    String topic = buildTopicName(listServer, listName, fieldList, filter);

    ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
    // Holding the map lock across lookup, creation, registration and start ensures that concurrent
    // requests for the same topic create only one manager.
    synchronized (m_olsTopicMap) {
      OlsTopicManager notifMgr = m_olsTopicMap.get(topic);
      if (notifMgr == null) {
        ScsOlsServicesProxy olsService = getOlsService(listServer);
        notifMgr = new OlsTopicManager(m_notifManager, topic);
        m_olsTopicMap.put(topic, notifMgr);
        // Registering before start makes the manager known to the notification manager before any
        // notification can be sent on its topic.
        m_notifManager.registerLongRunningOpe(notifMgr);
        // start notification
        notifMgr.start(olsService, listServer, listName, fieldList, filter);
        // no data yet, return an empty result
        resp.put("sequence", -1);
      } else {
        // only return the current list of OLS data
        notifMgr.getEvents(resp);
      }
    }

    // The response holds either only "sequence": -1 for a new topic, or the listServer, listName,
    // sequence and optional currentData of an existing one.
    return resp;
  }

}
