package com.galtador.scadasoft.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Service that handle REST request transformation to JSON.
 * All requests are sended to Scadasoft throw JSComponentMgr object
 */
@Component
public class SCADARest implements INotifManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(SCADARest.class);

	private JSComponentMgr       m_compMgr;
	/**
	 * Guarded by this, through the synchronized register and unregister methods, not by the
	 * m_notifMapping lock.
	 */
	private Set<IJSNotifier>     m_longRunningOperations = new HashSet<IJSNotifier>();
	/**
	 * Every read and write of this map happens inside synchronized (m_notifMapping).
	 */
	private Map<String, ClientSession> m_notifMapping = new HashMap<String, ClientSession>();

	/**
	 * Counted in ticks of the one-second cleanup task, not milliseconds. With the default of 1000,
	 * a session with no insert or update traffic is dropped after at least 1000 seconds.
	 */
	@Value("${scs.gateway.client.session-timeout:1000}")
	public int client_session_timeout;

	@Autowired
	private SimpMessagingTemplate m_stompTemplate;

	@Autowired
	private RestTemplate m_restTemplate;

	@Bean
	public static RestTemplate restTemplate() {
		return new RestTemplate();
	}

	public SCADARest() {
		m_compMgr = new JSComponentMgr(this);
	}
	
	@Override
	public void sendLongOperationInsert(String notifid, String component, ObjectNode resp) {
		LOGGER.debug("sendLongOperationInsert: "+notifid+" "+component);
		ObjectNode content = null;
		JsonNode n = resp.get("response");
		//do not use Jsoncomponent.getNotifContent
		//sendLongOperation not use it
		if (n != null && n.isObject()) {
			content = (ObjectNode) n;

			String uri;
			synchronized (m_notifMapping) {
				ClientSession clt = m_notifMapping.get(notifid);
				// An unknown id starting with /topic/ becomes its own STOMP destination, so it is
				// pushed. Any other unknown id gets no URI and buffers notifications for polling.
				if (clt == null && notifid.startsWith("/topic/")) { 
					clt = new ClientSession(notifid, notifid, client_session_timeout);
					m_notifMapping.put(notifid, clt);
				} else if (clt == null) {
					clt = new ClientSession(notifid, client_session_timeout);
					m_notifMapping.put(notifid, clt);
				}

				// Any traffic restarts the countdown, so only idle sessions expire.
				clt.resetCountDown();

				uri = clt.getUri();
				if (uri==null) {
					// The list keeps growing until getUpdate or getAllUpdates takes it, or the
					// session expires.
					clt.getNotifList().add(content);
				}
			}
			//sent outside the lock: a slow client must not stall the other sessions
			if (uri!=null) {
				// The whole resp is sent, not just its response node.
				notifyClient(notifid, uri, resp);
			}
		}
	}

	@Override
	public void sendLongOperationUpdate(String notifid, String component, ObjectNode resp) {
		LOGGER.debug("sendLongOperationUpdate: "+notifid+" "+component);
		ObjectNode content = null;
		JsonNode n = resp.get("response");
		//do not use Jsoncomponent.getNotifContent
		//sendLongOperation not use it
		if (n != null && n.isObject()) {
			content = (ObjectNode) n;

			String uri;
			synchronized (m_notifMapping) {
				ClientSession clt = m_notifMapping.get(notifid);

				if (clt == null) {
					if (notifid.startsWith("/topic/")) { 
						clt = new ClientSession(notifid, notifid, client_session_timeout);
						m_notifMapping.put(notifid, clt);

					} else {
						clt = new ClientSession(notifid, client_session_timeout);
						m_notifMapping.put(notifid, clt);
					}
				}

				clt.resetCountDown();

				uri = clt.getUri();
				if (uri==null) {
					clt.getNotifList().add(content);
				}
			}
			//sent outside the lock: a slow client must not stall the other sessions
			if (uri!=null) {
				notifyClient(notifid, uri, resp);
			}
		}
	}

	@Async
	private void notifyClient(String uuid, String uri, ObjectNode content) {
		LOGGER.info("Send notif for {} to - {}",uuid,uri);
		try {
			JSComponentMgr.addTraceInfo(content);
			//use spring messaging
			if (uri.startsWith("/queue/") || uri.startsWith("/topic/")) {
				m_stompTemplate.convertAndSend(uri, content);
			} else {
				m_restTemplate.postForObject(uri, content, ObjectNode.class);
			}
		} catch (Exception e) {
			LOGGER.error("Error during notification for {} to {}: {}", uuid, uri, e.getMessage());
			LOGGER.trace("Error calling {}", uri, e);
		}
	}

	@Scheduled(fixedDelayString="1000")
	public void scheduleTaskWithFixedDelay() {
		LOGGER.trace("Fixed Delay Task :: Execution Time");
		synchronized (m_notifMapping) {
			Date now = new Date();
			ClientSession clt = null;
			List<String> toDelete = new ArrayList<String>();

			Set<Map.Entry<String, ClientSession>> lset = m_notifMapping.entrySet();
			//now check for callback countdown
			for (Map.Entry<String, ClientSession> entry : lset) {
				clt = entry.getValue();

				// Used only for the trace output.
				long diff = now.getTime() - clt.getStartupTime().getTime();

				// Decremented on every tick, whether or not the session is removed afterwards.
				int cd = clt.countDown();

				LOGGER.trace("Fixed Delay Task :: check countDown for {} ({}) started {} ms ago.",
						entry.getKey(), cd, diff);
				if (cd == 0) {
					LOGGER.trace("Fixed Delay Task :: delete {} ({}) started {} ms ago.",
							entry.getKey(), cd, diff);
					// Keys are collected first, because removing from a HashMap while iterating
					// its entrySet throws ConcurrentModificationException.
					toDelete.add(entry.getKey());
				}
			}
			//now remove expired session
			for (String uuid : toDelete) {
				m_notifMapping.remove(uuid);
			}
		}
	}
	
	@Override
	public void stopLongOperation(String notifid) {
		LOGGER.debug("stopLongOperation: "+notifid);
		ClientSession clt;
		synchronized (m_notifMapping) {
			// Once removed, later inserts or updates for this id create a fresh session.
			clt = m_notifMapping.remove(notifid);
		}
		//sent outside the lock: a slow client must not stall the other sessions
		if (clt!=null && clt.getUri()!=null) {
			notifyClient(clt.getUuid(), clt.getUri(), clt.stopInfo());
		}
	}

	@Override
	public synchronized void registerLongRunningOpe(IJSNotifier lr) {
		m_longRunningOperations.add(lr);
	}

	@Override
	public synchronized void unregisterLongRunningOpe(IJSNotifier lr) {
		m_longRunningOperations.remove(lr);
	}

	/** Execute a JSON String Action
	 * @param jsonAction The JSON Action
	 * @return The JSON Response
	 */
	public ObjectNode executeRequest(String jsonAction) {
		return m_compMgr.executeRequest(jsonAction);
	}

	/** Execute a JSON Action
	 * @param jsonAction The JSON Action
	 * @return The JSON Response
	 */
	public ObjectNode executeRequest(ObjectNode jsonAction) {
		return m_compMgr.executeRequest(jsonAction);
	}


	/** Build a JSON error object
	 * @param errCode The error code
	 * @param message The error message
	 * @return The JSON object
	 */
	public JsonNode buildErrorObject(int errCode, String message) {
		return m_compMgr.buildErrorObject(errCode, message);
	}

	@Override
	public String convertEqpIdFromRemoteId(String remoteEqpId) {
		//no id conversion for REST
		return remoteEqpId;
	}

	/** Get all data for an "update" notification
	 * @param notifid The notification identifier
	 * @return The data as JSON.
	 */
	public ArrayNode getUpdate(String notifid) {
		List<ObjectNode> vl = null;
		synchronized (m_notifMapping) {
			ClientSession clt = m_notifMapping.get(notifid);
			// takeNotifList clears the buffer, so each notification is returned once. The result
			// is null for an unknown id or when nothing is pending.
			if (clt != null)
				vl = clt.takeNotifList();
		}

		// The taken list is no longer reachable from the session, so it is read outside the lock.
		if (vl!=null) {
			ArrayNode n = JSComponentMgr.s_json_factory.arrayNode();
			for (ObjectNode v : vl)
				n.add(v);
			return n;
		}

		return null;
	}

	/** Get the number of pending updates for each notification identifier,
	 * clearing the pending updates
	 * @return The counts as JSON, keyed by notification identifier
	 */
	public ObjectNode getAllUpdates() {
		ObjectNode n = JSComponentMgr.s_json_factory.objectNode();
		synchronized (m_notifMapping) {
			//report and clear the pending notifications of each session
			List<ObjectNode> l = null;
			for (Map.Entry<String, ClientSession> v : m_notifMapping.entrySet()) {
				// Only counts are reported here. Every session's buffered notifications are
				// discarded.
				l = v.getValue().takeNotifList();
				if (l == null)
					n.put(v.getKey(), 0);
				else
					n.put(v.getKey(), l.size());
			}
		}
		return n;
	}

	@Override
	public String convertToRTDBAddress(String abstractAddress) {
		return abstractAddress;
	}

	public void addCallback(String source_uuid, String client_callback) {
		synchronized (m_notifMapping) {
			// This replaces any existing session for the id, dropping its buffered notifications
			// and restarting its countdown.
			m_notifMapping.put(source_uuid,
					new ClientSession(source_uuid, client_callback, client_session_timeout));
		}
	}

	private static class ClientSession {

		private String m_uuid;
		private String m_uri;
		private Date   m_startup;

		private int    m_countdown;
		private int    m_currentCount;

		private List<ObjectNode> m_notifList = null;

		/**
		 * count is the idle lifetime in cleanup ticks. The session starts with the full count.
		 */
		ClientSession(String uuid, String uri, int count) {
			m_uuid = uuid;
			m_uri = uri;
			m_startup = new Date();

			m_countdown = count;
			m_currentCount = count;
		}

		public ObjectNode stopInfo() {
			ObjectNode stopObj = JSComponentMgr.s_json_factory.objectNode();
			stopObj.put("stop_notif", m_uuid);
			return stopObj;
		}

		ClientSession(String uuid, int count) {
			m_uuid = uuid;
			m_uri = null;
			m_startup = new Date();

			m_countdown = count;
			m_currentCount = count;
		}

		/**
		 * reset the current count to the countdown value
		 */
		public void resetCountDown() {
			m_currentCount = m_countdown;
		}
		/**
		 * decrement and return the current countdown value, 0 once expired
		 */
		public int countDown() {
			// The counter may keep going below zero, but the result is clamped so callers always
			// see 0 once expired.
			m_currentCount--;
			if (m_currentCount<=0)
				return 0;

			return m_currentCount;
		}

		public Date getStartupTime() {
			return m_startup;
		}
		public String getUuid() {
			return m_uuid;
		}
		public String getUri() {
			return m_uri;
		}

		/**
		 * return the list of all notification since the last takeNotifList,
		 * creating it if needed
		 * 
		 * @return the list of ObjectNodes
		 */
		public List<ObjectNode> getNotifList() {
			// Created lazily. A null list means nothing is pending, which takeNotifList and
			// getAllUpdates rely on.
			if (m_notifList == null)
				m_notifList = new ArrayList<ObjectNode>();
			return m_notifList;
		}
		/**
		 * return and clear the list of all notification since the last takeNotifList
		 * return null if there is none
		 * 
		 * @return the list of ObjectNodes
		 */
		public List<ObjectNode> takeNotifList() {
			List<ObjectNode> l = m_notifList;
			m_notifList = null;
			return l;
		}
	}
}
