/*
 * Opens a STOMP session over WebSocket to the started gateway before each test and closes it
 * afterwards. The tests check where answers go: a per-client queue under /queue/request, the user
 * queue for /app/scsrequest, topics named after component and request, and the subscriber itself.
 * subscribe queues every JSON payload it receives and keeps the latest subscription in
 * m_subscription. next waits up to 10 s for one message. The last tests cover the unsubrequest run
 * when a subscription ends, and a parameters header that is not a JSON object.
 */
package com.galtador.scadasoft.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.IJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

/** STOMP round trips against the started gateway. */
// same configuration as HttpGatewayTest: one shared context, since JSComponentMgr keeps its notification manager in statics
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "scs.gateway.client.session-timeout=3")
class StompGatewayTest {

	@LocalServerPort
	int m_port;

	WebSocketStompClient m_client;
	StompSession m_session;
	StompSession.Subscription m_subscription;

	@BeforeEach
	void connect() throws Exception {
		m_client = new WebSocketStompClient(new StandardWebSocketClient());
		// The Jackson converter decodes frames into JsonNode and serializes the JsonNode bodies
		// that are sent.
		m_client.setMessageConverter(new MappingJackson2MessageConverter());
		// connect returns a future. Waiting at most 10 s makes a refused session fail the test
		// here.
		m_session = m_client.connect("ws://127.0.0.1:" + m_port + "/scs-websocket", new StompSessionHandlerAdapter() { })
				.get(10, TimeUnit.SECONDS);
	}

	@AfterEach
	void disconnect() {
		m_session.disconnect();
		m_client.stop();
	}

	BlockingQueue<JsonNode> subscribe(String destination) throws Exception {
		StompHeaders h = new StompHeaders();
		h.setDestination(destination);
		return subscribe(h);
	}

	/**
	 * m_subscription is overwritten on each call, so a later unsubscribe acts only on the most
	 * recent subscription.
	 */
	BlockingQueue<JsonNode> subscribe(StompHeaders headers) throws Exception {
		BlockingQueue<JsonNode> q = new LinkedBlockingQueue<>();
		m_subscription = m_session.subscribe(headers, new StompFrameHandler() {
			public Type getPayloadType(StompHeaders headers) { return JsonNode.class; }
			public void handleFrame(StompHeaders headers, Object payload) { q.add((JsonNode) payload); }
		});
		// The 300 ms pause gives the server time to register the subscription before the test
		// sends anything.
		Thread.sleep(300);
		return q;
	}

	JsonNode next(BlockingQueue<JsonNode> q) throws InterruptedException {
		JsonNode n = q.poll(10, TimeUnit.SECONDS);
		// A timeout leaves null, which fails the test here with "no message".
		assertTrue(n != null, "no message");
		return n;
	}

	/**
	 * params is inserted as raw JSON text, so it must already be a JSON value such as an object
	 * literal.
	 */
	static String req(String comp, String request, String uuid, String params) {
		return "{\"component\":\"" + comp + "\",\"request\":\"" + request + "\",\"uuid\":\"" + uuid + "\",\"parameters\":" + params + "}";
	}

	void send(String destination, String json) throws Exception {
		StompHeaders h = new StompHeaders();
		h.setDestination(destination);
		h.setContentType(org.springframework.util.MimeTypeUtils.APPLICATION_JSON);
		// readTree turns the text into a JsonNode, so the converter sends it as JSON rather than
		// as a quoted string.
		m_session.send(h, new com.fasterxml.jackson.databind.ObjectMapper().readTree(json));
	}

	@Test
	void countdownNotificationsReachClientQueue() throws Exception {
		// The reply and all notifications for client c1 share one queue. They arrive as the reply
		// with errorCode 0, then values 2, 1 and 0, then stop_notif cd-1.
		BlockingQueue<JsonNode> q = subscribe("/queue/request/c1");
		send("/app/request/c1", req("JSAdmin", "countdown", "cd-1", "{\"name\":\"n\",\"start\":2}"));
		JsonNode reply = next(q);
		assertEquals(0, reply.get("errorCode").asInt(), reply.toString());
		int[] values = { next(q).path("response").path("value").asInt(), next(q).path("response").path("value").asInt(), next(q).path("response").path("value").asInt() };
		assertEquals(List.of(2, 1, 0), List.of(values[0], values[1], values[2]));
		assertEquals("cd-1", next(q).path("stop_notif").asText());
	}

	@Test
	void scsRequestAnsweredOnUserQueue() throws Exception {
		BlockingQueue<JsonNode> q = subscribe("/user/queue/scsresponse");
		send("/app/scsrequest", req("JSAdmin", "GetComponents", "g-1", "{}"));
		JsonNode r = next(q);
		// The component listing must include AuthComponent.
		assertTrue(r.path("response").toString().contains("AuthComponent"), r.toString());
	}

	@Test
	void componentMethodAnsweredOnTopicWithErrorReply() throws Exception {
		BlockingQueue<JsonNode> q = subscribe("/topic/JSAdmin/countdown");
		// An empty object carries no parameters, so countdown fails with 106, published on the
		// topic named after component and request.
		send("/app/JSAdmin/countdown", "{}");
		assertEquals(106, next(q).path("errorCode").asInt());

		BlockingQueue<JsonNode> t = subscribe("/topic/JSAdmin/hello/t1");
		StompHeaders h = new StompHeaders();
		h.setDestination("/app/JSAdmin/hello/t1");
		// Parameters can come in a header instead of the body. The extra segment t1 is part of the
		// topic the answer goes to.
		h.set("parameters", "{}");
		m_session.send(h, null);
		JsonNode hello = next(t);
		assertEquals(0, hello.path("errorCode").asInt(), hello.toString());
	}

	@Test
	void subscribeAnsweredToSubscriberAndUnsubrequestRunOnUnsubscribeAndDisconnect() throws Exception {
		StompHeaders h = new StompHeaders();
		h.setDestination("/app/JSAdmin/hello");
		h.set("parameters", "{}");
		// Subscribing to an /app destination runs the request and answers the subscriber directly,
		// so the reply is read from that subscription's queue.
		JsonNode hello = next(subscribe(h));
		assertEquals(0, hello.path("errorCode").asInt(), hello.toString());
		assertTrue(hello.path("response").has("msg"), hello.toString());

		// no gateway component answers with an unsubrequest: a test component does
		IJSComponent comp = mock(IJSComponent.class);
		// The mock returns each request unchanged. For "open" it first adds an unsubrequest naming
		// the close request of the same component.
		when(comp.doRequest(any())).thenAnswer(inv -> {
			ObjectNode req = inv.getArgument(0);
			if ("open".equals(req.path("request").asText()))
				req.putObject("response").putObject("unsubrequest").put("component", "StompSub").put("request", "close");
			return req;
		});
		// The mock is put straight into the shared component map and removed in finally, so other
		// tests never see it.
		JSComponentMgr.getComponents().put("StompSub", comp);
		try {
			h.setDestination("/app/StompSub/open/t");
			next(subscribe(h));
			// Unsubscribing must make the gateway run the close request within 5 s.
			m_subscription.unsubscribe();
			verify(comp, timeout(5000)).doRequest(argThat(r -> "close".equals(r.path("request").asText())));

			next(subscribe(h));
			// Disconnecting ends the second subscription, which must produce a second close call.
			// connect then reopens a session for the @AfterEach disconnect.
			disconnect();
			verify(comp, timeout(5000).times(2)).doRequest(argThat(r -> "close".equals(r.path("request").asText())));
			connect();
		} finally {
			JSComponentMgr.getComponents().remove("StompSub");
		}
	}

	@Test
	void parametersHeaderNotAJsonObjectGoesOnWithoutParameters() throws Exception {
		BlockingQueue<JsonNode> q = subscribe("/topic/JSAdmin/countdown");
		// One header is malformed JSON and one is an array. Both are dropped, so countdown still
		// fails with 106 for lack of parameters.
		for (String bad : new String[] { "{name: oops", "[1,2]" }) {
			StompHeaders h = new StompHeaders();
			h.setDestination("/app/JSAdmin/countdown");
			h.set("parameters", bad);
			m_session.send(h, null);
			assertEquals(106, next(q).path("errorCode").asInt(), bad);
		}
	}
}
