/*
 * Exposes a list server's lists to JSON clients through request handlers for read, insert, update,
 * delete, subscribe and unsubscribe, each resolving a cached proxy for the named list server and
 * answering with error 101 when that proxy is not connected. Subscriptions with the same server,
 * list, filter and sorted field set share one inner notification manager, which is found by that
 * description in one map and by each client's subscription UUID in another. The manager receives
 * list events and server state changes, keeps a cache of live entries keyed by their ID, and
 * forwards changes either to every attached client through the notification manager or as an HTTP
 * POST to a callback URL. Unsubscribing the last client of a manager cancels the server
 * subscription and drops the shared entry, so a later identical request builds a fresh one.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.listeners.IOlsEventsListener;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OlsComponent extends AbstractJSComponent {

	private static final Logger LOGGER = LoggerFactory.getLogger(OlsComponent.class);

	/**
	 * Maps each client subscription UUID to the manager serving it; several UUIDs can point at the
	 * same manager.
	 */
	private Map<String, OlsListNotificationManager> m_uuid2NotifMgr = new HashMap<String, OlsListNotificationManager>();
	/**
	 * Maps a subscription description (server, list, filter and sorted field names run together)
	 * to its single shared manager.
	 */
	private Map<String, OlsListNotificationManager> m_olsSubList = new HashMap<String, OlsListNotificationManager>();
	/**
	 * One proxy per list server name, filled lazily by getOlsService and never emptied.
	 */
	private Map<String, ScsOlsServicesProxy> m_olsServiceMap = new HashMap<String, ScsOlsServicesProxy>();

	@Override
	public void doComponentInit() {
	}

	@Override
	public String getName() {
		return "OlsComponent";
	}

	@Override
	public String getDescription() {
		return "Use this component to subscribe or remove a subscription to a SCADAsoft OLS list.";
	}

	/**
	 * The first request naming a server creates its proxy from the configured remote environment
	 * and caches it, so later requests for that server reuse the same proxy and its connection
	 * state.
	 */
	private ScsOlsServicesProxy getOlsService(final String listServer) {
		ScsOlsServicesProxy o = m_olsServiceMap.get(listServer);
		if (o == null) {
			o = new ScsOlsServicesProxy(SCSConfManager.instance().getRemoteEnv(), listServer);
			m_olsServiceMap.put(listServer, o);
		}
		return o;
	}

	/**
	 * Deletes the entries whose keys are given and returns the server's integer result; any
	 * throwable from the call becomes error 102 carrying its message.
	 */
	@SCSJSONRequest(
			value = "DeleteData",
			inputParam = {
					@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "listName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "keyList", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true) },
			outputParam = @SCSJSONParameter(value = "operationResult", type = SCSJSONParameter.SCSJSONParamType.NUMBER))
	@SuppressWarnings("unused")
	public ObjectNode doDeleteData(final ObjectNode req, final String sourceId) {
		final String listServer = getStringParam("listServer", req);
		final String listName = getStringParam("listName", req);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		// The key array from the request is wrapped as a fixed-size list and passed as is to the
		// server.
		final List<String> keyList = Arrays.asList(getStringArrayParam("keyList", req));

		try {
			final int operationResult = olsService.deleteEntries(listName, keyList);
			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("operationResult", operationResult);
			return resp;
		} catch (final Throwable t) {
			return buildErrorObject(
					102,
					"OlsComponent: doDeleteData FAILURE: error when calling OlsServer: " + t.getMessage());
		}
	}

	/**
	 * Creates one entry from the fields of the data object and returns the server's integer
	 * result.
	 */
	@SCSJSONRequest(
			value = "InsertData",
			inputParam = {
					@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "listName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "data", type = SCSJSONParameter.SCSJSONParamType.OBJECT, mandatory = true) },
			outputParam = @SCSJSONParameter(value = "operationResult", type = SCSJSONParameter.SCSJSONParamType.NUMBER))
	@SuppressWarnings("unused")
	public ObjectNode doInsertData(final ObjectNode req, final String sourceId) {

		final String listServer = getStringParam("listServer", req);
		final String listName = getStringParam("listName", req);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		final ObjectNode d = getObjectParam("data", req);

		// Field names and values go as two parallel lists. Text values are sent raw and anything
		// else as its JSON form, so {"name":"pump","level":3,"tags":[1]} gives fields [name,
		// level, tags] and values [pump, 3, [1]].
		final List<String> fieldList = new ArrayList<String>();
		final List<String> valueList = new ArrayList<String>();
		final Iterator<Map.Entry<String, JsonNode>> it = d.fields();
		while (it.hasNext()) {
			final Map.Entry<String, JsonNode> e = it.next();
			try {
				// Both list adds come after serialization, so a field that fails to serialize is
				// logged and left out of both lists, keeping them aligned.
				String v = JSComponentMgr.GetObjectMapper().writeValueAsString(e.getValue());
				if (e.getValue().isTextual()) {
					v = e.getValue().asText();
				}

				fieldList.add(e.getKey());
				valueList.add(v);
			} catch (final JsonProcessingException ex) {
				LOGGER.error("OlsComponent impossible exc", ex);
			}
		}

		try {
			final int operationResult = olsService.createEntry(listName, fieldList, valueList);
			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("operationResult", operationResult);
			return resp;
		} catch (final Throwable t) {
			return buildErrorObject(
					102,
					"OlsComponent: doInsertData FAILURE: error when calling OlsServer: " + t.getMessage());
		}
	}

	/**
	 * Updates the single entry named by key with the fields of the data object, converted the same
	 * way as in InsertData, and returns the server's integer result.
	 */
	@SCSJSONRequest(
			value = "UpdateData",
			inputParam = {
					@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "listName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "key", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "data", type = SCSJSONParameter.SCSJSONParamType.OBJECT, mandatory = true) },
			outputParam = @SCSJSONParameter(value = "operationResult", type = SCSJSONParameter.SCSJSONParamType.NUMBER))
	@SuppressWarnings("unused")
	public ObjectNode doUpdateData(final ObjectNode req, final String sourceId) {
		final String listServer = getStringParam("listServer", req);
		final String listName = getStringParam("listName", req);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		final List<String> keyList = new ArrayList<String>();
		// The server call takes a key list, so the single key is wrapped in a one-element list.
		keyList.add(getStringParam("key", req));
		final ObjectNode d = getObjectParam("data", req);

		final List<String> fieldList = new ArrayList<String>();
		final List<String> valueList = new ArrayList<String>();
		final Iterator<Map.Entry<String, JsonNode>> it = d.fields();
		while (it.hasNext()) {
			final Map.Entry<String, JsonNode> e = it.next();
			try {
				String v = JSComponentMgr.GetObjectMapper().writeValueAsString(e.getValue());
				if (e.getValue().isTextual()) {
					v = e.getValue().asText();
				}

				fieldList.add(e.getKey());
				valueList.add(v);
			} catch (final JsonProcessingException ex) {
				LOGGER.error("OlsComponent impossible exc", ex);
			}
		}

		try {
			final int operationResult = olsService.updateEntries(listName, keyList, fieldList, valueList);
			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("operationResult", operationResult);
			return resp;
		} catch (final Throwable t) {
			return buildErrorObject(
					102,
					"OlsComponent: doUpdateData FAILURE: error when calling OlsServer: " + t.getMessage());
		}
	}

	/**
	 * Attaches the client to a live subscription on a list and returns its subscription UUID;
	 * events then arrive as long-running notifications or callback POSTs. Watchdog and sequence
	 * are declared but not read here.
	 */
	@SCSJSONRequest(
			value = "SubscribeOlsList",
			longRunning = true,
			inputParam = {
					@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "listName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "fieldList", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = false, defaultValue = ""),
					@SCSJSONParameter(value = "filter", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = ""),
					@SCSJSONParameter(value = "watchdog", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "10"),
					@SCSJSONParameter(value = "sequence", type = SCSJSONParameter.SCSJSONParamType.NUMBER, mandatory = false, defaultValue = "1"),
					@SCSJSONParameter(
							value = "callback",
							type = SCSJSONParameter.SCSJSONParamType.STRING,
							mandatory = false,
							defaultValue = "") },
			outputParam = {
					@SCSJSONParameter(value = "subUUID", type = SCSJSONParameter.SCSJSONParamType.STRING),
					@SCSJSONParameter(value = "sequence", type = SCSJSONParameter.SCSJSONParamType.NUMBER) })
	public ObjectNode doSubscribeOlsList(final ObjectNode req, final String sourceId) {
		final String listServer = getStringParam("listServer", req);
		final String listName = getStringParam("listName", req);
		final String callback = getStringParam("callback", req);
		// An empty callback means notifications go through the notification manager; a non-empty
		// one has to be accepted by JSComponentMgr before anything else happens.
		if (!"".equals(callback) && !JSComponentMgr.isCallbackAllowed(callback))
			return buildErrorObject(c_BAD_PARAM_ERROR, "OlsComponent: doSubscribeOlsList FAILURE: callback not allowed: " + callback);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		final List<String> fieldList = Arrays.asList(getStringArrayParam("fieldList", req));
		final String filter = getStringParam("filter", req);

		// The identifier returned to the client as subUUID and used later to unsubscribe.
		final String correlationId = getUUID(req);
		// Identifier of a list subscription
		String subDesc = listServer + listName + filter;
		// Field names are sorted with a collator before being appended, so ["b","a"] and ["a","b"]
		// both give the same description, e.g. server srvA, list alarms, no filter yields
		// srvAalarmsab. Sorting also reorders the list that is passed on to the server.
		if (fieldList.size() > 0) {
			Collections.sort(fieldList, Collator.getInstance());
			for (final String f : fieldList) {
				subDesc += f;
			}
		}

		// A matching description means an identical subscription already runs and can be shared.
		OlsListNotificationManager notifMgr = m_olsSubList.get(subDesc);

		final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();

		resp.put("subUUID", correlationId);

		try {
			// A joining client only registers with the existing manager, which sends it the cached
			// entries as its first notification; the callback given in this request is not
			// applied, and no new server subscription is made.
			if (notifMgr != null) {
				notifMgr.addClient(correlationId);
				m_uuid2NotifMgr.put(correlationId, notifMgr);
				return resp;
			}

			// A new manager starts with this client as its only one.
			notifMgr = new OlsListNotificationManager(listServer, m_notifManager, correlationId);

			final int subscriptionId = olsService.subscribeOlsList(listName, fieldList, filter, notifMgr);

			// setSubInfo also registers the manager as a state listener under the description, so
			// it is done even when the id shows failure.
			notifMgr.setSubID(subscriptionId);
			notifMgr.setSubInfo(olsService, listName, fieldList, filter, subDesc);

			// Only a positive id counts as success; the manager is then stored under both keys and
			// registered as a long-running operation.
			if (subscriptionId > 0) {
				notifMgr.setCallback(callback);
				m_olsSubList.put(subDesc, notifMgr);
				m_uuid2NotifMgr.put(correlationId, notifMgr);

				m_notifManager.registerLongRunningOpe(notifMgr);
			} else {
				// On failure the state listener just added by setSubInfo is removed so it does not
				// outlive the failed subscription.
				olsService.removeStateListener(subDesc);
				return buildErrorObject(
						102,
						"OlsComponent: doSubscribeOlsList FAILURE: error when calling OlsServer");
			}
		} catch (final Throwable t) {
			LOGGER.trace(t.getMessage(), t);
			return buildErrorObject(
					102,
					"OlsComponent: doSubscribeOlsList FAILURE: error when calling OlsServer: " + t.getMessage());
		}
		return resp;
	}

	/**
	 * Reads the current list content once and returns it as a data array of objects, one per
	 * entry, keyed by field name.
	 */
	@SCSJSONRequest(
			value = "ReadOlsList",
			inputParam = {
					@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "listName", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
					@SCSJSONParameter(value = "fieldList", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = false, defaultValue = ""),
					@SCSJSONParameter(value = "filter", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = false, defaultValue = "") },
			outputParam = @SCSJSONParameter(value = "data", type = SCSJSONParameter.SCSJSONParamType.ARRAY))
	public ObjectNode doReadOlsList(final ObjectNode req, final String sourceId) {
		final String listServer = getStringParam("listServer", req);
		final String listName = getStringParam("listName", req);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		final List<String> fieldList = Arrays.asList(getStringArrayParam("fieldList", req));
		final String filter = getStringParam("filter", req);

		try {
			final List<ScsFieldMap> operationResult = olsService.readOlsList(listName, fieldList, filter);
			// A null result from the proxy is reported as error 102, while an empty list yields an
			// empty data array.
			if (operationResult == null) {
				return buildErrorObject(
						102,
						"OlsComponent: doReadOlsList FAILURE: error when calling OlsServer");
			}

			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			final ArrayNode arr = JSComponentMgr.s_json_factory.arrayNode();

			for (final ScsFieldMap fm : operationResult) {
				final ObjectNode entry = JSComponentMgr.s_json_factory.objectNode();
				for (final Map.Entry<String, ScsData> f : fm.entrySet()) {
					// The Message field is split into a structured object by almMsg2json; all
					// other fields use the plain type mapping.
					if ("Message".equals(f.getKey())) {
						entry.set(f.getKey(), almMsg2json(f.getValue().getStringValue()));
					} else {
						entry.set(f.getKey(), scsdata2json(f.getValue()));
					}
				}
				arr.add(entry);
			}

			resp.set("data", arr);
			return resp;
		} catch (final Throwable t) {
			LOGGER.trace(t.getMessage(), t);
			return buildErrorObject(
					102,
					"OlsComponent: doReadOlsList FAILURE: error when calling OlsServer: " + t.getMessage());
		}
	}

	/**
	 * INT and FLOAT map to JSON numbers, STRING and TIME both to JSON text, and any other type to
	 * JSON null.
	 */
	public static JsonNode scsdata2json(final ScsData value) {
		if (value.getType() == ScsData.INT) {
			return JSComponentMgr.s_json_factory.numberNode(value.getIntValue());
		} else if (value.getType() == ScsData.FLOAT) {
			return JSComponentMgr.s_json_factory.numberNode(value.getFloatValue());
		} else if (value.getType() == ScsData.STRING) {
			return JSComponentMgr.s_json_factory.textNode(value.getStringValue());
		} else if (value.getType() == ScsData.TIME) {
			return JSComponentMgr.s_json_factory.textNode(value.getStringValue());
		}
		return JSComponentMgr.s_json_factory.nullNode();

	}

	/**
	 * Parses a message of ||-separated parts into an object. The first part becomes displayMsg,
	 * each later part key|;value becomes a text field, and the alarmText part is split further on
	 * ;; into key==value pairs held in a nested object. For example
	 * Text||key|;val||alarmText|;A==1;;B==2 gives displayMsg Text, key val and alarmText {A:1,
	 * B:2}.
	 */
	public static JsonNode almMsg2json(final String value) {
		// MESSAGE|;2783935633702129685|;2|;TS_WPC||OPCName||PROBE_snmp_agents||alarmText|;OM-Origin==TS_WPC;;BM-OrderReference==;;OSI-Called Devicename==Node_W2K8R2_4;;ServerPort==8600;;CiIDrive==none_W2K8R2_4;;Accept==All;;Closed==1424508547;;UAID==none_W2K8R2_4;;BM-IsRemote==0;;OSI-Caller Devicename==vCom_vCom;;opt2=opt2value;;
		final ObjectNode ret = JSComponentMgr.s_json_factory.objectNode();

		final String[] ftab = value.split("\\|\\|");
		// Without any || separator the whole string becomes displayMsg and nothing else is added.
		if (ftab.length <= 1) {
			ret.put("displayMsg", value);
		} else {
			ret.put("displayMsg", ftab[0]);
			for (int i = 1; i < ftab.length; i++) {
				int pos = ftab[i].indexOf("|;");
				// Parts with no separator or an empty key are skipped; the value may be empty when
				// the separator ends the part.
				if (pos >= 1 && pos < ftab[i].length() - 1) {
					final String mkey = ftab[i].substring(0, pos);
					final String mvalue = ftab[i].substring(pos + 2);
					if (!"alarmText".equals(mkey)) {
						ret.put(mkey, mvalue);
					} else {
						final String[] maptab = mvalue.split(";;");
						final ObjectNode o = JSComponentMgr.s_json_factory.objectNode();
						for (int j = 0; j < maptab.length; j++) {
							pos = maptab[j].indexOf("==");
							// The same rule holds for alarmText pairs: one with no == or an empty
							// key is dropped.
							if (pos >= 1 && pos < maptab[j].length() - 1) {
								final String k = maptab[j].substring(0, pos);
								final String v = maptab[j].substring(pos + 2);
								o.put(k, v);
							}
						}
						ret.set(mkey, o);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Detaches one client by its subscription UUID and returns an empty object; the shared server
	 * subscription ends only when no client remains.
	 */
	@SCSJSONRequest(value = "UnsubscribeOlsList", inputParam = {
			@SCSJSONParameter(value = "listServer", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true),
			@SCSJSONParameter(value = "subUUID", type = SCSJSONParameter.SCSJSONParamType.STRING, mandatory = true) })
	@SuppressWarnings("unused")
	public ObjectNode doUnsubscribeOlsList(final ObjectNode req, final String sourceId) {
		final String listServer = getStringParam("listServer", req);
		final ScsOlsServicesProxy olsService = getOlsService(listServer);

		if (!olsService.isConnected()) {
			LOGGER.error("OlsComponent FAILURE: no connection to OlsServer");
			return buildErrorObject(
					101,
					"OlsComponent FAILURE: no connection to OlsServer");
		}

		final String subUUID = getStringParam("subUUID", req);

		// Removing the mapping first means a second unsubscribe with the same UUID is answered as
		// unknown.
		final OlsListNotificationManager notifMgr = m_uuid2NotifMgr.remove(subUUID);
		if (notifMgr != null) {
			try {
				notifMgr.removeClient(subUUID);
				// The description key is found by identity of the manager, and removing it lets a
				// later identical subscribe create a new manager instead of reusing one with no
				// live server subscription.
				if (!notifMgr.hasClient() && m_olsSubList.containsValue(notifMgr)) {
					for (final Iterator<String> iterator = m_olsSubList.keySet().iterator(); iterator.hasNext();) {
						final String k = iterator.next();
						final OlsListNotificationManager n = m_olsSubList.get(k);
						if (notifMgr == n) {
							m_olsSubList.remove(k);
							break;
						}
					}
				}
				final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} catch (final Throwable t) {
				LOGGER.trace(t.getMessage(), t);
				return buildErrorObject(
						102,
						"OlsComponent: doUnsubscribeOlsList FAILURE: error when calling OlsServer: " + t.getMessage());
			}
		} else {
			return buildErrorObject(
					102,
					"OlsComponent: doUnsubscribeOlsList FAILURE: unkown subUUID: " + subUUID);
		}
	}

	/**
	 * One shared subscription to a single list, serving every client UUID attached to it. It
	 * caches the current entries so late joiners get a full initial picture, follows server state
	 * changes to resubscribe or invalidate, and turns each event batch into created, updated and
	 * deleted arrays.
	 */
	private static class OlsListNotificationManager
			implements IServerStateListener, IOlsEventsListener, IJSNotifier {

		private final INotifManager m_notifManager;
		/**
		 * Client subscription UUIDs to notify; the subscription is cancelled when this becomes
		 * empty through removeClient.
		 */
		private List<String> m_correlationIdList = new ArrayList<String>();
		/**
		 * Decides whether a batch is sent as an insert (first batch) or as an update (later
		 * batches) when no callback is set.
		 */
		private boolean m_isFirstNotif = true;
		private String m_listServer;
		/**
		 * -1 means no active server subscription; doSubscribe and doUnSubscribe both rely on this
		 * value.
		 */
		private int m_subscriptionId = -1;
		/**
		 * Guards the read and change of the subscription id across subscribe and unsubscribe.
		 */
		private final Object m_lock = new Object();
		private String m_listName;
		private List<String> m_fieldList;
		private String m_filter;
		private ScsOlsServicesProxy m_olsproxy;
		private String m_subDesc;
		/**
		 * Live entries keyed by their ID field, always stored with mode CREATE, used for late
		 * joiners and for invalidation.
		 */
		private Map<String, ScsFieldMap> m_currentEvents = new HashMap<>();
		/**
		 * Empty means notify through the notification manager; otherwise each batch is POSTed to
		 * this URL.
		 */
		private String m_callback;

		public OlsListNotificationManager(final String listServer, final INotifManager nm, final String correlationId) {
			m_notifManager = nm;
			m_listServer = listServer;
			m_correlationIdList.add(correlationId);
		}

		public void setCallback(final String callback) {
			m_callback = callback;
		}

		public boolean hasClient() {
			return m_correlationIdList.size() > 0;
		}

		/**
		 * Keeps what doSubscribe needs to subscribe again after the server comes back, then
		 * registers for state changes under the description.
		 */
		public void setSubInfo(ScsOlsServicesProxy olsService, String listName, List<String> fieldList, String filter,
				String subDesc) {
			m_listName = listName;
			m_fieldList = fieldList;
			m_filter = filter;
			m_subDesc = subDesc;
			m_olsproxy = olsService;

			m_olsproxy.addStateListener(m_subDesc, this);
		}

		public void setSubID(int subscriptionId) {
			m_subscriptionId = subscriptionId;
		}

		/**
		 * A late joiner is added and immediately sent the cached entries as its own first insert
		 * notification, since it missed the batches before it.
		 */
		public synchronized void addClient(final String correlationId) {
			m_correlationIdList.add(correlationId);
			sendFirstNotif(correlationId, m_currentEvents.values());
		}

		/**
		 * Stops this client's long-running operation; when it was the last one, the server
		 * subscription is cancelled, the manager unregistered and the state listener removed.
		 */
		public synchronized void removeClient(final String subUUID) {
			m_correlationIdList.remove(subUUID);
			m_notifManager.stopLongOperation(subUUID);
			if (m_correlationIdList.size() == 0) {
				// Unsubscribe to olsList
				m_olsproxy.unsubscribeOlsList(m_subscriptionId);
				m_notifManager.unregisterLongRunningOpe(this);
				m_olsproxy.removeStateListener(m_subDesc);
			}
		}

		/**
		 * Called from outside to end the operation: each client's long operation is stopped, the
		 * client list emptied and the state listener removed.
		 */
		@Override
		public synchronized void stop() {
			for (final String correlationId : m_correlationIdList) {
				m_notifManager.stopLongOperation(correlationId);
			}
			m_correlationIdList.clear();
			m_olsproxy.removeStateListener(m_subDesc);
		}

		/**
		 * State 1 triggers a resubscribe; every other state drops the subscription and tells
		 * clients all cached entries are gone.
		 */
		@Override
		public synchronized void handleState(final int state) {
			if (state == 1) {
				doSubscribe();
			} else {
				doUnSubscribe(true);
			}
		}

		public void doSubscribe() {
			synchronized (m_lock) {
				// An id other than -1 means a subscription is already live, which keeps repeated
				// state 1 events from subscribing twice.
				if (m_subscriptionId != -1) {
					LOGGER.debug("OLSComponent subscribes to the OLS list {} is already done with id {}", m_listName, m_subscriptionId);
					return;
				}

				if (m_olsproxy.isConnected()) {
					LOGGER.debug("OLSComponent subscribe to OLS List {}@{}", m_olsproxy.getSrvName(), m_olsproxy.getEnvName());
					final int subId = m_olsproxy.subscribeOlsList(m_listName, m_fieldList, m_filter, this);
					// On -1 the id stays unset, so the next state 1 event tries again.
					if (subId == -1) {
						LOGGER.error("OLSSubscription subscribes to the OLS list {} has failed", m_listName);
					} else {
						m_subscriptionId = subId;
					}
				}
			}
		}

		/**
		 * Clears the subscription id under the lock before cancelling, so a concurrent doSubscribe
		 * sees it as unsubscribed; with invalidStatus it also reports every cached entry as
		 * deleted.
		 */
		public void doUnSubscribe(final boolean invalidStatus) {
			if (m_subscriptionId == -1) {
				return;
			}

			int subid;
			synchronized (m_lock) {
				subid = m_subscriptionId;
				m_subscriptionId = -1;
			}

			if (m_olsproxy != null && subid != -1) {
				LOGGER.debug("OLSComponent unsubscribes from OLS List {}", m_listName);
				m_olsproxy.unsubscribeOlsList(subid);
			}

			if (invalidStatus) {
				// Each synthetic deletion carries only the ID field, which is all handleEvents
				// needs to remove the entry and tell clients.
				final List<ScsFieldMap> toDelete = new ArrayList<>();
				for (final ScsFieldMap e : m_currentEvents.values()) {
					// mode 3: deleted entry
					final ScsFieldMap m = new ScsFieldMap(ScsFieldMap.DELETION);
					m.put("ID", e.get("ID"));
					toDelete.add(m);
				}
				// Send to client that value is no more valid
				handleEvents(subid, toDelete);
				m_currentEvents.clear();
			}
		}

		/**
		 * Builds an insert notification for a single client from the given entries, keeping only
		 * those in CREATE mode; because the cache stores everything in that mode, every cached
		 * entry is sent.
		 */
		final private void sendFirstNotif(final String correlationId, final Collection<ScsFieldMap> events) {
			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			final ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
			objNode.put("listServer", m_listServer);

			final ArrayNode created = JSComponentMgr.s_json_factory.arrayNode();
			for (final ScsFieldMap fm : events) {
				final ObjectNode entry = JSComponentMgr.s_json_factory.objectNode();
				for (final Map.Entry<String, ScsData> f : fm.entrySet()) {
					final JsonNode v = OlsComponent.scsdata2json(f.getValue());
					entry.set(f.getKey(), v);
				}

				if (fm.getMode() == ScsFieldMap.CREATE) {
					created.add(entry);
					m_currentEvents.put(fm.get("ID").getStringValue(), fm);
				}
			}
			if (created.size() > 0) {
				objNode.set("created", created);
			}

			objNode.put("subUUID", correlationId);
			resp.put("errorCode", 0);
			resp.put("request", "SubscribeOlsList");
			resp.set("response", objNode);
			m_notifManager.sendLongOperationInsert(correlationId, "OlsComponent", resp);
		}

		/**
		 * Sorts a batch by mode into deleted, created and updated arrays while keeping the cache
		 * current, omits empty arrays, and sends one message per batch.
		 */
		@Override
		public synchronized void handleEvents(final int subID, final List<ScsFieldMap> events) {
			final ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			final ObjectNode objNode = JSComponentMgr.s_json_factory.objectNode();
			objNode.put("listServer", m_listServer);

			final ArrayNode deleted = JSComponentMgr.s_json_factory.arrayNode();
			final ArrayNode created = JSComponentMgr.s_json_factory.arrayNode();
			final ArrayNode updated = JSComponentMgr.s_json_factory.arrayNode();

			for (final ScsFieldMap fm : events) {
				final ObjectNode entry = JSComponentMgr.s_json_factory.objectNode();
				for (final Map.Entry<String, ScsData> f : fm.entrySet()) {
					final JsonNode v = OlsComponent.scsdata2json(f.getValue());
					entry.set(f.getKey(), v);
				}

				// modes: 1 created, 2 updated, 3 deleted
				if (fm.getMode() == ScsFieldMap.CREATE) {
					created.add(entry);
					m_currentEvents.put(fm.get("ID").getStringValue(), fm);
				} else if (fm.getMode() == ScsFieldMap.UPDATE) {
					updated.add(entry);
					// Updated entries are cached in CREATE mode so a later joiner receives them as
					// created entries in its first notification.
					fm.setMode(ScsFieldMap.CREATE);
					m_currentEvents.put(fm.get("ID").getStringValue(), fm);
				} else if (fm.getMode() == ScsFieldMap.DELETION) {
					deleted.add(entry);
					m_currentEvents.remove(fm.get("ID").getStringValue());
				}

			}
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
			resp.put("request", "SubscribeOlsList");

			// Without a callback the same message is sent to each client with that client's UUID
			// set just before sending; the first batch goes as an insert and every later one as an
			// update.
			if ("".equals(m_callback)) {
				if (m_isFirstNotif) {
					for (final String correlationId : m_correlationIdList) {
						objNode.put("subUUID", correlationId);
						resp.set("response", objNode);
						m_notifManager.sendLongOperationInsert(correlationId, "OlsComponent", resp);
					}
					m_isFirstNotif = false;
				} else {
					for (final String correlationId : m_correlationIdList) {
						objNode.put("subUUID", correlationId);
						resp.set("response", objNode);
						m_notifManager.sendLongOperationUpdate(correlationId, "OlsComponent", resp);
					}
				}
			} else {
				// With a callback the whole message, without any subUUID, is POSTed as JSON once
				// per batch rather than once per client.
				resp.set("response", objNode);
				try {
					final URL url = new URL(m_callback);
					final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");

					final String input = resp.toString();

					try (final OutputStream os = conn.getOutputStream()) {
						os.write(input.getBytes());
					}

					// Any status other than 201 is only logged; this and every other failure of
					// the POST is logged and not passed back to the event source.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED)
					{
						LOGGER.warn("Error calling {}: {}", m_callback, conn.getResponseCode());
					}
					conn.disconnect();
				} catch (final MalformedURLException e) {
					LOGGER.warn("Invalid URL: '{}'", m_callback);
				} catch (final IOException e) {
					LOGGER.warn("IOError calling {}:{}", m_callback, e.getMessage());
				} catch (final Exception e) {
					LOGGER.warn("Error calling {}:{}", m_callback, e.getMessage());
				}
			}
		}
	}
}
