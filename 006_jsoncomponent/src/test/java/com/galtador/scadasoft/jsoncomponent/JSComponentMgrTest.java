/*
 * Drives JSComponentMgr with JSON strings through run and checks each reply's errorCode and
 * content. A stub notification manager records every countdown notification as text in s_events.
 * The manager and the list are static and built once, so all tests share them. The countdown test
 * compares the whole list, so it relies on no other test adding events.
 */
package com.galtador.scadasoft.jsoncomponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

class JSComponentMgrTest {

	/**
	 * The list is a CopyOnWriteArrayList because notifications may arrive on another thread while
	 * the test thread reads the list.
	 */
	static final List<String> s_events = new CopyOnWriteArrayList<>();
	static JSComponentMgr s_mgr;

	@BeforeAll
	static void init() {
		// Inserts and updates are recorded as "<kind> <id> <response.value>", so value 2 for uuid
		// cd gives "insert cd 2". The id converters return their input unchanged.
		s_mgr = new JSComponentMgr(new INotifManager() {
			public void sendLongOperationInsert(String id, String comp, ObjectNode json) { s_events.add("insert " + id + " " + json.path("response").path("value").asInt()); }
			public void sendLongOperationUpdate(String id, String comp, ObjectNode json) { s_events.add("update " + id + " " + json.path("response").path("value").asInt()); }
			public void stopLongOperation(String id) { s_events.add("stop " + id); }
			public void registerLongRunningOpe(IJSNotifier n) { }
			public void unregisterLongRunningOpe(IJSNotifier n) { }
			public String convertEqpIdFromRemoteId(String k) { return k; }
			public String convertToRTDBAddress(String a) { return a; }
		});
	}

	static ObjectNode run(String json) {
		return s_mgr.executeRequest(json);
	}

	@Test
	void adminRequestsThroughServiceLoaderRegistry() {
		ObjectNode comps = run("{\"component\":\"JSAdmin\",\"request\":\"GetComponents\",\"uuid\":\"u1\"}");
		assertEquals(0, comps.get("errorCode").asInt());
		assertTrue(comps.toString().contains("JSAdmin"), comps.toString());
		ObjectNode hello = run("{\"component\":\"JSAdmin\",\"request\":\"hello\",\"uuid\":\"u2\",\"source\":\"me\"}");
		assertEquals(0, hello.get("errorCode").asInt());
		assertTrue(hello.get("response").toString().contains("Hello"), hello.toString());
	}

	@Test
	void helpAndErrorCodes() {
		// Expected codes: 14 with no component, 15 for an unknown component, 103 with no request,
		// 104 for an unknown request, 106 for a countdown without start, and 12 for text that is
		// not JSON.
		assertEquals(14, run("{\"request\":\"hello\"}").get("errorCode").asInt());
		assertEquals(15, run("{\"component\":\"Nope\",\"request\":\"hello\"}").get("errorCode").asInt());
		assertEquals(103, run("{\"component\":\"JSAdmin\"}").get("errorCode").asInt());
		assertEquals(104, run("{\"component\":\"JSAdmin\",\"request\":\"nope\"}").get("errorCode").asInt());
		assertEquals(106, run("{\"component\":\"JSAdmin\",\"request\":\"countdown\",\"parameters\":{\"name\":\"c\"}}").get("errorCode").asInt());
		assertEquals(12, run("not json").get("errorCode").asInt());
		IJSComponent admin = JSComponentMgr.getComponents().get("JSAdmin");
		// Help for an unknown request name still carries a requestParameter field.
		assertTrue(admin.requestHelp("countdown").path("response").path("requestParameter").has("start"));
		assertTrue(admin.requestHelp("nope").path("response").has("requestParameter"));
	}

	@Test
	void countdownSendsInsertUpdatesAndStop() throws Exception {
		ObjectNode r = run("{\"component\":\"JSAdmin\",\"request\":\"countdown\",\"uuid\":\"cd\",\"parameters\":{\"name\":\"c\",\"start\":2}}");
		assertEquals(0, r.get("errorCode").asInt(), r.toString());
		// Polls at most 50 times 100 ms, about 5 s, for the stop of uuid cd.
		for (int i = 0; i < 50 && !s_events.contains("stop cd"); i++)
			Thread.sleep(100);
		// With start 2, the expected events in order are one insert with 2, updates with 1 and 0,
		// then the stop.
		assertEquals(List.of("insert cd 2", "update cd 1", "update cd 0", "stop cd"), s_events);
	}
}
