/*
 * Bridges STOMP messaging to the component request dispatcher. Each inbound SEND or SUBSCRIBE
 * becomes a JSON request, gets a uuid if it lacks one, goes to the injected manager's
 * executeRequest, and the answer is routed back over STOMP. Requests built from destination paths
 * may return an unsubscribe request. That request is kept in a shared concurrent map, keyed by
 * session and then by subscription id. When the client unsubscribes or the session disconnects,
 * the stored requests are removed from that map and executed against the manager.
 */
package com.galtador.scadasoft.rest.stomp;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.IJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.rest.SCADARest;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.DestinationVariable;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.messaging.simp.annotation.SendToUser;
import org.springframework.messaging.simp.annotation.SubscribeMapping;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Controller;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;
import org.springframework.web.socket.messaging.SessionSubscribeEvent;
import org.springframework.web.socket.messaging.SessionUnsubscribeEvent;

@Controller
public class StompComponent {
	private static final Logger LOGGER = LoggerFactory.getLogger(StompComponent.class);
	
    @Autowired
    private SCADARest m_compMgr;
    
    /**
     * The answer goes to the queue named by the same client id. Before executing, that queue is
     * registered with the manager under the request uuid, so the uuid must be settled first.
     */
    @MessageMapping("/request/{clientid}")
    @SendTo("/queue/request/{clientid}" )
    public ObjectNode wsRequest(@Headers Map<String, Object> headers,@DestinationVariable("clientid") String clientid, ObjectNode jsonAction) {
    	ObjectNode result = JSComponentMgr.s_json_factory.objectNode();
        
    	// A uuid that is missing or not a JSON string is replaced, so {"uuid": 42} gets a fresh
    	// random UUID string written over the number.
    	JsonNode uuidNode = jsonAction.get("uuid");
        String source_uuid;
        if (uuidNode != null && uuidNode.isTextual()) {
        	source_uuid = uuidNode.asText();
        } else {
	        source_uuid = UUID.randomUUID().toString();
	        jsonAction.put("uuid", source_uuid);
        }
        
        m_compMgr.addCallback(source_uuid, "/queue/request/" + clientid );
        // client_callback is stripped from the action before it reaches executeRequest.
        jsonAction.remove("client_callback");
        
        result = m_compMgr.executeRequest(jsonAction);
        
        return result;
    }
    
    
    /**
     * Uuid handling matches wsRequest, but no callback is registered. Because broadcast is false,
     * the reply reaches only the sending session, not the user's other sessions.
     */
    @MessageMapping("/scsrequest")
    @SendToUser(destinations="/queue/scsresponse", broadcast=false)
    public ObjectNode stompRequest(ObjectNode jsonAction) {
    	     	
    	ObjectNode result = JSComponentMgr.s_json_factory.objectNode();
        
    	JsonNode uuidNode = jsonAction.get("uuid");
        String source_uuid;
        if (uuidNode != null && uuidNode.isTextual()) {
        	source_uuid  = uuidNode.asText();
        } else {
	        source_uuid = UUID.randomUUID().toString();
	        jsonAction.put("uuid", source_uuid);
        }
                
        jsonAction.remove("client_callback");
        
        result = m_compMgr.executeRequest(jsonAction);
        
        return result;
    }
    
    /**
     * A parse failure, or valid JSON that is not an object such as an array or a number, yields an
     * empty object. The caller can therefore always add fields to the result.
     */
    private ObjectNode readTree(String jsonAction) {
    	ObjectNode root = JSComponentMgr.s_json_factory.objectNode();
	    try {
			JsonNode node = JSComponentMgr.GetObjectMapper().readTree(jsonAction);
			if (node instanceof ObjectNode)
				root = (ObjectNode) node;
		} catch (JsonProcessingException e) {
			LOGGER.debug("JSON error while parsing param: {}",e.getMessage());
			LOGGER.trace("JSON error details",e);
		} catch (IOException e) {
			LOGGER.debug("IO error while parsing param: {}",e.getMessage());
			LOGGER.trace("IO error details",e);
		}
	    
	    return root;
    }
    
    /**
     * Maps session id to (subscription id to unsubscribe request). doStompRequest fills it, and
     * the unsubscribe and disconnect handlers drain it.
     */
    private Map<String, Map<String, ObjectNode>> m_stompSubscription = new ConcurrentHashMap<>();
    
    /**
     * Builds {component, request, parameters} from the path segments. The parameters come from the
     * first value of the native parameters header, with destination and topic added. For example,
     * a destination ending /alarms/list/zone1 with header {"max":5} gives component alarms,
     * request list and parameters {"max":5,"destination":...,"topic":"zone1"}.
     */
    private ObjectNode doStompRequest(StompHeaderAccessor accessor, String component, String method, String topic) {
    	
    	ObjectNode answer = JSComponentMgr.s_json_factory.objectNode();
    	
    	ObjectNode request = JSComponentMgr.s_json_factory.objectNode();
    	// An unknown component name skips execution, and the answer is {"error": "unknown service:
    	// <name>"}.
    	IJSComponent comp = JSComponentMgr.getComponents().get(component);
		if (comp != null) {
			request.put("component", component);
			request.put("request", method);
			
			ObjectNode param = JSComponentMgr.s_json_factory.objectNode(); 
			if (accessor.getNativeHeader("parameters") != null) {
				String paramString = accessor.getNativeHeader("parameters").get(0);
				param = readTree(paramString);
			}
			// destination and topic overwrite any keys of the same name sent in the header.
			param.put("destination", accessor.getDestination());
			param.put("topic", topic);
			request.set("parameters", param);

			answer = m_compMgr.executeRequest(request);
			
			// memorise unsubscribe request per session and subscription
			JsonNode jsonnode = answer.path("response").get("unsubrequest");
			// path() returns a missing node instead of null when there is no response field, so
			// the chained get() simply yields null. Only an object-valued unsubrequest is stored.
			if (jsonnode instanceof ObjectNode) {
				ObjectNode unsubrequest = (ObjectNode)jsonnode;
				// Only frames that carry a subscription id, which in STOMP means SUBSCRIBE, record
				// an unsubscribe request; a plain SEND never does.
				if ((accessor.getSubscriptionId() != null) && (unsubrequest != null )) {
					// putIfAbsent keeps an inner map that another thread created in between from
					// being replaced by a fresh empty one.
					if (!m_stompSubscription.containsKey(accessor.getSessionId()))
						m_stompSubscription.putIfAbsent(accessor.getSessionId(), new ConcurrentHashMap<String, ObjectNode>());
					
					Map<String, ObjectNode> subMap = m_stompSubscription.get(accessor.getSessionId());
					// A repeated subscription id in the same session replaces the earlier
					// unsubscribe request.
					subMap.put(accessor.getSubscriptionId(), unsubrequest);
				}
			}
		} else {
			answer.put("error", "unknown service: " + component);
		}
		
    	return answer;
	}

    @MessageMapping("/{component}/{method}/{topic}")
    @SendTo
    public ObjectNode stompRequestWithTopic(StompHeaderAccessor accessor, @DestinationVariable String component, @DestinationVariable String  method, @DestinationVariable String topic) {
		return doStompRequest(accessor, component, method, topic);
    }
        
    @MessageMapping("/{component}/{method}")
    @SendTo
    public ObjectNode stompRequest(StompHeaderAccessor accessor,@DestinationVariable String component, @DestinationVariable String method ) {
    	
		// Two-segment paths run with an empty topic.
		return doStompRequest(accessor, component, method, "");
    }

    // Spring maps a method by @MessageMapping or by @SubscribeMapping, not both: SUBSCRIBE gets its own methods, answered to the subscriber
    @SubscribeMapping("/{component}/{method}/{topic}")
    public ObjectNode stompSubscribeWithTopic(StompHeaderAccessor accessor, @DestinationVariable String component, @DestinationVariable String  method, @DestinationVariable String topic) {
		return doStompRequest(accessor, component, method, topic);
    }

    @SubscribeMapping("/{component}/{method}")
    public ObjectNode stompSubscribe(StompHeaderAccessor accessor, @DestinationVariable String component, @DestinationVariable String method) {
		return doStompRequest(accessor, component, method, "");
    }
    
    @EventListener
    public void handleSubscribeEvent(SessionSubscribeEvent event) {
    	LOGGER.info("STOMP sub event {}", event.toString());
    }

    @EventListener
    public void handleUnSubscribeEvent(SessionUnsubscribeEvent event) {
    	LOGGER.info("STOMP unsub event {}", event.toString());

    	// Only the subscription being cancelled is removed and executed. The session's other
    	// stored requests stay until their own unsubscribe or the disconnect.
    	Message<byte[]> message = event.getMessage();
		StompHeaderAccessor accessor =  StompHeaderAccessor.wrap(message);
		if (accessor != null) {
			Map<String, ObjectNode> subMap = m_stompSubscription.get(accessor.getSessionId());
			if (subMap != null) {
				LOGGER.info("STOMP unsub info {}",subMap.get(accessor.getSubscriptionId()));
				
				// remove rather than get, so each stored request runs at most once even if the
				// disconnect handler later walks the same session.
				ObjectNode request = subMap.remove(accessor.getSubscriptionId());
				if (request != null) {
					JsonNode answer = m_compMgr.executeRequest(request); // should test error somehow
					LOGGER.info("STOMP unsub answer {}",answer.toString());
					// we could also store last answer so it would be sent back to client
				}
			}
		}
		
    }

    @EventListener
    public void handleDisconnectEvent(SessionDisconnectEvent event) {
    	LOGGER.info("STOMP disconnect event {}", event.toString());
    	Message<byte[]> message = event.getMessage();
		StompHeaderAccessor accessor =  StompHeaderAccessor.wrap(message);
		if (accessor != null) {
			// Removing the whole session entry first means a later unsubscribe event for this
			// session finds nothing to run. Every unsubscribe request still stored is then
			// executed in turn.
			Map<String, ObjectNode> subMap = m_stompSubscription.remove(accessor.getSessionId());
			if (subMap != null) {
				for (Map.Entry<String, ObjectNode> entry : subMap.entrySet()) {
					LOGGER.info("STOMP unsub info {}",entry.getKey());
					ObjectNode request = entry.getValue();
					if (request != null) {
						JsonNode answer = m_compMgr.executeRequest(request); // should test error somehow
						LOGGER.info("STOMP unsub answer {}",answer.toString());
						// we could also store last answer so it would be sent back to client
					}
				}
			}
		}
    }
}
