/*
 * Runs the gateway components through one shared JSComponentMgr whose notification manager writes
 * every notification as a text line into a queue. Tests build requests with run and wait for
 * matching lines with nextNotif. They cover DAC external variables and EOV subscriptions,
 * including HTTP callbacks restricted by a host list, and DPC forced changes with their error
 * codes. They also cover OLS topic naming and data, and a Stop request checked in a child JVM. The
 * last test uses reflection on the OLS topic manager to check how its lock orders a state change
 * against a reader.
 */
package com.galtador.scadasoft.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.DacEOV;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.INotifManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsDacServicesProxy;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;
import com.sun.net.httpserver.HttpServer;

/** The gateway's SCADAsoft components, found by the ServiceLoader registry, on the jscsapi stand-in. */
class GatewayComponentsTest {

	/**
	 * Shared by all tests, so lines from one test can still be queued when another starts;
	 * nextNotif discards lines with other prefixes.
	 */
	static final BlockingQueue<String> s_notifs = new LinkedBlockingQueue<>();
	static JSComponentMgr s_mgr;

	@BeforeAll
	static void init() {
		// Inserts and updates are queued as "id json" and stops as "id stop"; id and address
		// conversions return their input unchanged.
		s_mgr = new JSComponentMgr(new INotifManager() {
			public void sendLongOperationInsert(String id, String comp, ObjectNode json) { s_notifs.add(id + " " + json); }
			public void sendLongOperationUpdate(String id, String comp, ObjectNode json) { s_notifs.add(id + " " + json); }
			public void stopLongOperation(String id) { s_notifs.add(id + " stop"); }
			public void registerLongRunningOpe(IJSNotifier n) { }
			public void unregisterLongRunningOpe(IJSNotifier n) { }
			public String convertEqpIdFromRemoteId(String k) { return k; }
			public String convertToRTDBAddress(String a) { return a; }
		});
	}

	/**
	 * The uuid is the component name followed by the request name, so a notification from
	 * SubscribeEOV on DacSimComponent starts with "DacSimComponentSubscribeEOV".
	 */
	static ObjectNode run(String comp, String request, String params) {
		return s_mgr.executeRequest("{\"component\":\"" + comp + "\",\"request\":\"" + request + "\",\"uuid\":\"" + comp + request
				+ "\",\"parameters\":" + params + "}");
	}

	static String nextNotif(String prefix) throws InterruptedException {
		// Each poll waits up to 5 seconds, so the search fails only after the queue has stayed
		// quiet that long.
		for (String n; (n = s_notifs.poll(5, TimeUnit.SECONDS)) != null; )
			if (n.startsWith(prefix))
				return n;
		throw new AssertionError("no notification for " + prefix);
	}

	@Test
	void dacSimExternalVariables() throws Exception {
		ObjectNode w = run("DacSimComponent", "WriteExtVar",
				"{\"eivList\":[{\"name\":\"node:001;class:101;dp:1\",\"value\":7},{\"name\":\"node:001;class:101;dp:2\",\"value\":2.5}]}");
		assertEquals(0, w.get("errorCode").asInt(), w.toString());
		String read = run("DacSimComponent", "ReadExtVar", "{\"varspec\":\"*\"}").toString();
		assertTrue(read.contains("{\"name\":\"node:001;class:101;dp:1\",\"value\":7}") && read.contains("\"value\":2.5"), read);
		// Parameters with no variable list give error code 106.
		assertEquals(106, run("DacSimComponent", "WriteExtVar", "{}").get("errorCode").asInt());

		assertEquals(0, run("DacSimComponent", "SubscribeEOV", "{\"varSpec\":\"*\"}").get("errorCode").asInt());
		// EOVs sent through a separate DAC proxy come back as a notification under the
		// subscription's uuid.
		new ScsDacServicesProxy("SRV1", "DacControl").sendEOV(Arrays.asList(
				new DacEOV("node:001;class:101;dp:48", new ScsIntData("v", 3)), new DacEOV("node:001;class:101;dp:49", new ScsIntData("v", 4))));
		String notif = nextNotif("DacSimComponentSubscribeEOV {");
		assertTrue(notif.contains("dp:48\",\"value\":3") && notif.contains("dp:49\",\"value\":4"), notif);
		assertEquals(0, run("DacSimComponent", "UnSubscribeEOV", "{\"varSpec\":\"*\"}").get("errorCode").asInt());
		// Unsubscribing ends the long operation, which shows up as the "stop" line.
		assertEquals("DacSimComponentSubscribeEOV stop", nextNotif("DacSimComponentSubscribeEOV"));

		BlockingQueue<String> posted = new LinkedBlockingQueue<>();
		// Port 0 lets the system pick a free port; the handler records each body and answers with
		// the two-byte body "{}".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/eov", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		// This property gives the hosts allowed as callback targets for the request that follows.
		System.setProperty("scadasoft.callback.hosts", "127.0.0.1");
		try {
			run("DacSimComponent", "SubscribeEOV", "{\"varSpec\":\"*\",\"callback\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/eov\"}");
			// a callback on a host not listed is refused and leaves the current one in place
			assertEquals(106, run("DacSimComponent", "SubscribeEOV", "{\"varSpec\":\"*\",\"callback\":\"http://internal.invalid/cb\"}")
					.get("errorCode").asInt());
			// The EOV is delivered to the first callback, the one accepted before the refused
			// request.
			new ScsDacServicesProxy("SRV1", "DacControl").sendEOV(List.of(new DacEOV("node:001;class:101;dp:48", new ScsIntData("v", 9))));
			String body = posted.poll(5, TimeUnit.SECONDS);
			assertTrue(body != null && body.contains("dp:48\",\"value\":9"), body);
		} finally {
			// Cleanup runs even if an assertion fails, so later tests start with no subscription
			// and no host list.
			run("DacSimComponent", "UnSubscribeEOV", "{}");
			System.clearProperty("scadasoft.callback.hosts");
			server.stop(0);
		}
	}

	/** Runs the Stop request in its own JVM: it must end the process with status 0. */
	public static void main(String[] args) {
		new JSComponentMgr(null).executeRequest("{\"component\":\"ScsStateManager\",\"request\":\"Stop\"}");
		// Reached only if Stop did not end the JVM; status 3 then makes the exit-value check fail.
		System.exit(3);
	}

	@Test
	void stateManagerStopEndsTheProcess() throws Exception {
		// The child JVM reuses this JVM's Java binary, class path and jna.library.path, so it
		// loads the same classes and native library.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djna.library.path=" + System.getProperty("jna.library.path"), GatewayComponentsTest.class.getName())
				.inheritIO().start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	@Test
	void dpcEquipmentAndVariableChanges() {
		// Each pair is a request name and its parameters, and every pair must give error code 0.
		String[][] ok = {
				{ "ChangeIntVarForce", "{\"name\":\"SITE.R1.State\",\"status\":1,\"value\":4}" },
				{ "ChangeFloatVarForce", "{\"name\":\"SITE.R1.Power\",\"status\":1,\"value\":1.5}" },
				{ "ChangeStringVarForce", "{\"name\":\"SITE.R1.Label\",\"status\":1,\"value\":\"x\"}" },
				{ "ChangeVarStatus", "{\"name\":\"SITE.R1.State\",\"status\":0}" },
				{ "ChangeEqpStatus", "{\"name\":\"SITE.R1\",\"status\":1}" },
				{ "ChangeEqpTag", "{\"name\":\"SITE.R2\",\"status\":1,\"taggingLabel1\":\"a\"}" } };
		for (String[] r : ok) {
			ObjectNode resp = run("DpcComponent", r[0], r[1]);
			assertEquals(0, resp.get("errorCode").asInt(), r[0] + " " + resp);
		}
		// An unknown name gives 102, and a missing status gives 106.
		assertEquals(102, run("DpcComponent", "ChangeEqpStatus", "{\"name\":\"NOPE\",\"status\":1}").get("errorCode").asInt());
		assertEquals(106, run("DpcComponent", "ChangeEqpStatus", "{\"name\":\"SITE.R1\"}").get("errorCode").asInt());
	}

	@Test
	void olsTopicDataAndChanges() throws Exception {
		String params = "{\"listServer\":\"OlsServer\",\"listName\":\"OperatorLog\",\"fieldList\":[\"Label\",\"Value\"]}";
		// The topic name is "/topic/" followed by the server and the list joined by dots, then the
		// field names run together: Label and Value give "LabelValue".
		String topic = run("OlsTopicComponent", "GetOlsTopicName", params).path("response").path("topicname").asText();
		assertEquals("/topic/OlsServer.OperatorLog.LabelValue", topic);
		// The first call is followed by a 500 ms pause before the second call is checked for the
		// existing entry.
		run("OlsTopicComponent", "GetCurrentOlsTopicData", params);
		Thread.sleep(500);
		JsonNode data = run("OlsTopicComponent", "GetCurrentOlsTopicData", params).path("response");
		assertTrue(data.path("currentData").toString().contains("startup"), data.toString());

		ScsOlsServicesProxy ols = new ScsOlsServicesProxy("SRV1", "OlsServer");
		// Cleared so nextNotif sees only notifications caused by the new entry.
		s_notifs.clear();
		assertTrue(ols.createEntry("OperatorLog", List.of("Label", "Value"), List.of("second", "2")) >= 0);
		String notif = nextNotif(topic);
		assertTrue(notif.contains("\"created\"") && notif.contains("second"), notif);
		// A request without listName gives 106.
		assertEquals(106, run("OlsTopicComponent", "GetOlsTopicName", "{\"listServer\":\"OlsServer\"}").get("errorCode").asInt());
		// no field list: the empty default gives no field segment
		assertEquals("/topic/OlsServer.OperatorLog", run("OlsTopicComponent", "GetOlsTopicName",
				"{\"listServer\":\"OlsServer\",\"listName\":\"OperatorLog\"}").path("response").path("topicname").asText());
	}

	/** A server state change empties the topic snapshot only once a reader holding its lock is done. */
	@Test
	@SuppressWarnings("unchecked")
	void olsTopicStateChangeWaitsForSnapshotReader() throws Exception {
		// sent shows that the manager has reached sendLongOperationUpdate, and held keeps it
		// blocked there until the test owns the events map lock.
		CountDownLatch sent = new CountDownLatch(1), held = new CountDownLatch(1);
		// Every notification method other than sendLongOperationUpdate does nothing and returns
		// null.
		INotifManager nm = (INotifManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { INotifManager.class }, (p, m, a) -> {
			if (m.getName().equals("sendLongOperationUpdate")) {
				sent.countDown();
				held.await(5, TimeUnit.SECONDS);
			}
			return null;
		});
		// The nested manager is built through reflection, and its subscription id and one current
		// event are set by hand.
		Class<?> c = Class.forName(OlsTopicComponent.class.getName() + "$OlsTopicManager");
		Constructor<?> ctor = c.getDeclaredConstructor(INotifManager.class, String.class);
		ctor.setAccessible(true);
		Object mgr = ctor.newInstance(nm, "/topic/t");
		Field id = c.getDeclaredField("m_subscriptionId"), ev = c.getDeclaredField("m_currentEvents");
		id.setAccessible(true);
		ev.setAccessible(true);
		id.setInt(mgr, 1);
		Map<String, ObjectNode> events = (Map<String, ObjectNode>) ev.get(mgr);
		events.put("1", JSComponentMgr.s_json_factory.objectNode());
		// The state change runs on its own thread, because it blocks inside the notification call.
		Thread t = new Thread(() -> ((IServerStateListener) mgr).handleState(0));
		t.start();
		assertTrue(sent.await(5, TimeUnit.SECONDS));
		synchronized (events) {
			held.countDown();
			Thread.sleep(300);
			// While the test holds the map's lock, the state change has not yet emptied it.
			assertEquals(1, events.size());
		}
		t.join(5000);
		// Once the lock is released and the thread has finished, the map is empty.
		assertTrue(events.isEmpty());
	}
}
