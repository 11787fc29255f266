/*
 * Starts the whole gateway on a random port with a 3 s client session timeout and drives it over
 * HTTP. post sends a body to /scs/request and get reads a path; both parse the reply text with the
 * shared ObjectMapper. The tests cover plain replies and error codes, and notifications posted to
 * a client_callback served by a local JDK HttpServer. They also cover notifications queued for
 * polling when there is no callback, and idle sessions that expire against the 3 s timeout.
 */
package com.galtador.scadasoft.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

/** HTTP requests, callbacks and polled notifications against the started gateway. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "scs.gateway.client.session-timeout=3")
class HttpGatewayTest {

	static final ObjectMapper MAPPER = new ObjectMapper();

	@Autowired
	TestRestTemplate m_http;

	/**
	 * The body is sent as raw text with a JSON content type, so even a body that is not JSON
	 * reaches the controller.
	 */
	JsonNode post(String body) throws Exception {
		HttpHeaders h = new HttpHeaders();
		h.setContentType(MediaType.APPLICATION_JSON);
		return MAPPER.readTree(m_http.postForObject("/scs/request", new HttpEntity<>(body, h), String.class));
	}

	JsonNode get(String path) throws Exception {
		return MAPPER.readTree(m_http.getForObject(path, String.class));
	}

	@Test
	void requestAndErrorReply() throws Exception {
		// No uuid is sent, so a non-empty uuid in the reply shows that the gateway assigned one.
		JsonNode hello = post("{\"component\":\"JSAdmin\",\"request\":\"hello\"}");
		assertEquals(0, hello.get("errorCode").asInt(), hello.toString());
		assertTrue(hello.get("uuid").asText().length() > 0);
		assertEquals(12, post("not json").get("errorCode").asInt());
		// The API docs for group scs must list the request endpoint.
		assertTrue(m_http.getForObject("/v2/api-docs?group=scs", String.class).contains("/scs/request"));
	}

	@Test
	void countdownPostsToClientCallback() throws Exception {
		BlockingQueue<JsonNode> received = new LinkedBlockingQueue<>();
		// Port 0 lets the system pick a free port. The handler queues each posted body as JSON and
		// answers with the two-byte body "{}".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cb", ex -> {
			received.add(MAPPER.readTree(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		try {
			String cb = "http://127.0.0.1:" + server.getAddress().getPort() + "/cb";
			// an id shaped like a topic keeps its callback too
			for (String uuid : new String[] { "http-cd", "/topic/http-cd" }) {
				post("{\"component\":\"JSAdmin\",\"request\":\"countdown\",\"uuid\":\"" + uuid + "\",\"client_callback\":\"" + cb
						+ "\",\"parameters\":{\"name\":\"n\",\"start\":1}}");
				// With start 1, the callback receives value 1, then 0, then a stop_notif carrying
				// the uuid. Each poll waits at most 10 s; a timeout yields null and the test
				// fails.
				assertEquals(1, received.poll(10, TimeUnit.SECONDS).path("response").path("value").asInt(), uuid);
				assertEquals(0, received.poll(10, TimeUnit.SECONDS).path("response").path("value").asInt(), uuid);
				assertEquals(uuid, received.poll(10, TimeUnit.SECONDS).path("stop_notif").asText());
			}
		} finally {
			// stop(0) closes the server without waiting for exchanges in progress.
			server.stop(0);
		}
	}

	@Test
	void slowCallbackDoesNotStallPolling() throws Exception {
		// reached signals that the callback request arrived. release lets the handler answer;
		// until then it is held for up to 5 s.
		CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow", ex -> {
			reached.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		String cb = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
		// The post runs on its own thread, so the test thread can poll whatever the post does.
		Thread client = new Thread(() -> {
			try {
				post("{\"component\":\"JSAdmin\",\"request\":\"countdown\",\"uuid\":\"slow-cd\",\"client_callback\":\"" + cb
						+ "\",\"parameters\":{\"name\":\"n\",\"start\":1}}");
			} catch (Exception e) {
			}
		});
		try {
			client.start();
			assertTrue(reached.await(10, TimeUnit.SECONDS));
			// While the callback is still held, a poll of /scs/updates must answer within 2 s.
			long start = System.nanoTime();
			get("/scs/updates");
			assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2), "polling waited for the slow callback");
		} finally {
			// The handler is released before the join so it can answer. The 1.5 s sleep leaves
			// time for the remaining callback posts before the server stops.
			release.countDown();
			client.join(10000);
			Thread.sleep(1500);
			server.stop(0);
		}
	}

	@Test
	void notificationsWithoutCallbackAreQueuedForPolling() throws Exception {
		// There is no client_callback here, so the notifications for poll-cd are queued for
		// polling.
		post("{\"component\":\"JSAdmin\",\"request\":\"countdown\",\"uuid\":\"poll-cd\",\"parameters\":{\"name\":\"n\",\"start\":5}}");
		Thread.sleep(1500);
		JsonNode updates = get("/scs/update/poll-cd");
		// After 1.5 s at least two notifications are queued, and the first carries the start value
		// 5.
		assertTrue(updates.isArray() && updates.size() >= 2, updates.toString());
		assertEquals(5, updates.get(0).path("value").asInt());
		// /scs/update returns only what was queued since the last call. After 1.2 s more, the
		// count for poll-cd reflects notifications queued after that read.
		Thread.sleep(1200);
		assertTrue(get("/scs/updates").path("poll-cd").asInt() >= 1);
		// An identifier with nothing pending is expected to give errorCode 11.
		assertEquals(11, get("/scs/update/none").path("errorCode").asInt());
	}

	@Test
	void idleSessionExpires() throws Exception {
		// Registering the callback alone makes "idle" appear among the polled identifiers. With
		// the 3 s session timeout, it is gone after 4.5 s without activity.
		post("{\"component\":\"JSAdmin\",\"request\":\"hello\",\"uuid\":\"idle\",\"client_callback\":\"http://127.0.0.1:1/cb\"}");
		assertTrue(get("/scs/updates").has("idle"));
		Thread.sleep(4500);
		assertFalse(get("/scs/updates").has("idle"));
	}
}
