package com.galtador.scadasoft.rest.stomp;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

/**
 * STOMP over WebSocket: clients connect to /scs-websocket, send to /app/..., and receive
 * answers and notifications on /topic/..., /queue/... and /user/queue/...
 */
@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {

	@Override
	public void configureMessageBroker(MessageBrokerRegistry config) {
		// In-memory broker; /user/queue/... also reaches it, since Spring rewrites user
		// destinations under the default "/user" prefix to per-session queues.
		config.enableSimpleBroker("/topic", "/queue");
		// Frames sent to /app/... go to the message-mapping handlers, not straight to the broker.
		config.setApplicationDestinationPrefixes("/app");
		// a session receives its messages in the order in which they were sent (stop_notif last)
		config.setPreservePublishOrder(true);
	}

	@Override
	public void registerStompEndpoints(StompEndpointRegistry registry) {
		// Any origin may open the endpoint.
		registry.addEndpoint("/scs-websocket").setAllowedOriginPatterns("*");
	}
}
