/*
 * Sends JSON actions to each component through H.json and compares the answers as JSON trees. call
 * builds the action text with ' turned into ", ok also requires errorCode 0, and expect compares
 * whole responses. Long operations answer at once with a uuid and report later through
 * notifications. notif and noNotif take these from the host's queue into s_pending and match them
 * by entity id. Every test shares the one host and the model's data, so tests rely on unique tags,
 * filters or values they write first.
 */
package com.galtador.scadasoft.hvconnector.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.EntityNotificationElementType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.scadasoft.data.exchange.entity.alarm.OperationLongNotifType;
import com.galtador.scadasoft.hvconnector.BAHost;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.sun.net.httpserver.HttpServer;

/**
 * The 002 JSON components, each request sent as an OpSCADARequest through the Connector to the
 * started SCADAsoftBA, on the jscsapi stand-in (model: stubs/jscsapi/jscsapi.seed). Expected JSON
 * is written with ' for ".
 */
class ComponentRequestsTest {

	/**
	 * Initialized when the class loads, so the BA is started before the first test runs.
	 */
	static final BAHost H = BAHost.get();
	/** Long-operation notifications read from the host but not yet asked for. */
	static final List<EntityNotificationElementType> s_pending = new ArrayList<>();

	static JsonNode J(String text) throws Exception {
		// Since every ' becomes ", expected texts cannot hold a literal apostrophe.
		return JSComponentMgr.GetObjectMapper().readTree(text.replace('\'', '"'));
	}

	/** Sends one JSON action (' for ") through OpSCADARequest; returns the whole answer. */
	static JsonNode call(String comp, String request, String params) throws Exception {
		// The replacement covers the parameters too, so string values in params are written with
		// '.
		return H.json(("{'component':'" + comp + "','request':'" + request + "','parameters':" + params + "}").replace('\'', '"'));
	}

	/** Runs a request that must succeed; returns its "response", re-read from text so numbers compare with J's. */
	static JsonNode ok(String comp, String request, String params) throws Exception {
		JsonNode r = call(comp, request, params);
		// A missing errorCode also reads as 0 through path().asInt(), so an answer without the
		// field counts as success.
		assertEquals(0, r.path("errorCode").asInt(), () -> request + " " + r);
		return J(r.path("response").toString());
	}

	static void expect(String comp, String request, String params, String response) throws Exception {
		// ObjectNode equality ignores field order but array equality does not, so list orders are
		// part of each expectation.
		assertEquals(J(response), ok(comp, request, params), request + " " + params);
	}

	static JsonNode without(JsonNode n, String... fields) {
		// Works on a deep copy so the node passed in stays intact; it must be a JSON object.
		return ((ObjectNode) n.deepCopy()).without(java.util.Arrays.asList(fields));
	}

	/** Waits (5 s, 12 s for DELETE) for the next notification of long operation id; its data, or null for DELETE. */
	static JsonNode notif(String id, ElementModificationType type) throws Exception {
		long end = System.currentTimeMillis() + (type == ElementModificationType.DELETE ? 12000 : 5000);
		// seen marks how far s_pending was scanned. Elements for other ids stay in place for later
		// calls, and each new poll resumes scanning where the last one stopped.
		for (int seen = 0;; ) {
			for (; seen < s_pending.size(); seen++) {
				EntityNotificationElementType e = s_pending.get(seen);
				if (id.equals(e.getEntity().getId())) {
					s_pending.remove(seen);
					// The first notification found for the id must have the requested type; a
					// different type fails at once instead of waiting for another.
					assertEquals(type, e.getModificationType(), id);
					// The operation's JSON arrives as text in the entity's data value.
					return type == ElementModificationType.DELETE ? null : J(((OperationLongNotifType) e.getEntity()).getData().getValue());
				}
			}
			// Math.max keeps the timeout at least 1 ms; past the deadline poll returns null, and
			// the assertion below fails.
			NotificationList n = H.notifications.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull(n, "no " + type + " notification for " + id);
			// Elements that are not long-operation notifications are dropped here.
			for (EntityNotificationElementType e : n.getEntityNotificationElement())
				if (e.getEntity() instanceof OperationLongNotifType)
					s_pending.add(e);
		}
	}

	/** Asserts that no notification of long operation id comes within 400 ms. */
	static void noNotif(String id) throws Exception {
		// A fixed wait, then everything already queued is drained without blocking; a notification
		// arriving after 400 ms goes unnoticed.
		Thread.sleep(400);
		for (NotificationList n; (n = H.notifications.poll()) != null; )
			s_pending.addAll(n.getEntityNotificationElement());
		for (EntityNotificationElementType e : s_pending)
			assertTrue(!id.equals(e.getEntity().getId()), "unexpected notification for " + id);
	}

	static JsonNode read(String server, String list, String fields, String filter) throws Exception {
		return ok("OlsComponent", "ReadOlsList",
				"{'listServer':'" + server + "','listName':'" + list + "','fieldList':" + fields + ",'filter':'" + filter + "'}").path("data");
	}

	@Test
	void alarmsAreNotifiedAcknowledgedShelvedAndUnshelved() throws Exception {
		// The filter keeps only this run's messages: "m123a" sorts after "m123" and before
		// "m123z", so all four suffixed messages pass while older runs' tags do not.
		String tag = "m" + System.nanoTime(), mine = "Message > " + tag + " AND Message < " + tag + "z";
		// base leaves the message string open; each call appends a one-letter suffix and closes
		// the object, with or without times.
		String base = "{'configFileName':'alarms.cfg','classId':1,'pointAlias':'R1','message':'" + tag;
		// Only b and d carry explicit times, with the equipment time one minute before the
		// acquisition time.
		String times = ",'acqTime':'2024-01-01T10:00:00Z','eqptTime':'2024-01-01T09:59:00Z'}";
		ok("AlmComponent", "NotifyExternalAlarm", base + "a'}");
		ok("AlmComponent", "NotifyExternalAlarm", base.replace("R1", "R2") + "b'" + times);
		ok("AlmComponent", "NotifyExternalEvent", base + "c'}");
		ok("AlmComponent", "NotifyExternalEvent", base + "d'" + times);
		JsonNode events = read("AlmServer", "EventList", "['Message','EquipmentDate','AcquisitionDate']", mine);
		assertEquals(2, events.size(), events.toString());
		assertEquals(tag + "c", events.get(0).path("Message").path("displayMsg").asText());
		// Times come back as seconds and a second number in one string, so d's two values differ
		// by 60; the ID differs on each run and is removed.
		assertEquals(J("{'EquipmentDate':'1704103140 0','Message':{'displayMsg':'" + tag + "d'},'AcquisitionDate':'1704103200 0'}"),
				without(events.get(1), "ID"));
		JsonNode alarms = read("AlmServer", "AlarmList", "['Message','EquipmentDate','Active']", mine);
		assertEquals(2, alarms.size(), alarms.toString());
		assertEquals(J("{'EquipmentDate':'1704103140 0','Message':{'displayMsg':'" + tag + "b'},'Active':1}"),
				without(alarms.get(1), "ID"));
		// a is the first alarm in list order and b the second; ab is both ids as a JSON array.
		String a = alarms.get(0).path("ID").asText(), b = alarms.get(1).path("ID").asText(), ab = "['" + a + "','" + b + "']";
		// Trace: after AckAlarm on a, only a's Ack is 1 (1000); ShelveAlarms on both sets both
		// Shelve (1101); UnshelveAlarm on a clears it (1001). AckAlarms on b sets b's Ack (1011),
		// ShelveAlarm on a gives 1111, and UnshelveAlarms on both gives 1010.
		String[][] steps = { // request, alarmId, then Ack and Shelve of a, Ack and Shelve of b
				{ "AckAlarm", "'" + a + "'", "1000" }, { "ShelveAlarms", ab, "1101" }, { "UnshelveAlarm", "'" + a + "'", "1001" },
				{ "AckAlarms", "['" + b + "']", "1011" }, { "ShelveAlarm", "'" + a + "'", "1111" }, { "UnshelveAlarms", ab, "1010" } };
		for (String[] s : steps) {
			ok("AlmComponent", s[0], "{'alarmId':" + s[1] + ",'comment':'seen'}");
			alarms = read("AlmServer", "AlarmList", "['Message','Ack','Shelve']", mine);
			StringBuilder state = new StringBuilder();
			// Relies on the list keeping a before b, and on Shelve reading as one digit.
			for (JsonNode al : alarms)
				state.append(al.path("Ack").asInt()).append(al.path("Shelve").asInt());
			assertEquals(s[2], state.toString(), s[0]);
		}
		expect("AlmComponent", "GetMessageFormat", "{'configFileName':'alarms.cfg','classId':1}", "{'format':'Reactor alarm on %s'}");
	}

	@Test
	void commandsWriteTwoPointsAndNotifyTheirEnd() throws Exception {
		// Each row: request, JSON value literal (the string quoted), and attribute written on both
		// reactors.
		String[][] cmds = { { "SendIntCommand", "7", "State" }, { "SendFloatCommand", "4.5", "Power" }, { "SendStringCommand", "'on'", "Label" } };
		for (String[] c : cmds) {
			String names = "['SITE.R1." + c[2] + "','SITE.R2." + c[2] + "']";
			// call is used instead of ok because the uuid is at the top level of the answer, not
			// inside "response".
			JsonNode r = call("CtlComponent", c[0], "{'names':" + names + ",'value':" + c[1] + "}");
			assertEquals(0, r.path("errorCode").asInt(), r.toString());
			// One INSERT per point, both under the same uuid, expected in R1 then R2 order.
			for (String eqp : new String[] { "R1", "R2" })
				assertEquals(J("{'message':'command executed successfully','request':'SendCommand','errorCode':0,'response':{'address':'SITE." + eqp + "."
						+ c[2] + "','message':[]}}"), notif(r.path("uuid").asText(), ElementModificationType.INSERT));
			// The value must be read back on both points.
			expect("DbmComponent", "multiReadValue", "{'dbaddress':" + names + "}", "{'dbvalue':[" + c[1] + "," + c[1] + "]}");
		}
	}

	@Test
	void dbmReadsBackWhatWasWritten() throws Exception {
		// Time values are given as seconds and microseconds; 250000 µs reads back as the .250
		// fraction of the ISO time below.
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R2.State':3,'SITE.R2.Power':0.75,'SITE.R1.Label':'written'},"
				+ "'timeValues':{'SITE.R1.Updated':'1700000100 250000'}}");
		// Temps and Setpoints are not written here, so their values come from the model; Setpoints
		// reads back as one array per field.
		expect("DbmComponent", "multiReadValue", "{'dbaddress':['SITE.R2.State','SITE.R2.Power','SITE.R1.Label','SITE.R1.Updated','SITE.R1.Temps','SITE.R1.Setpoints']}",
				"{'dbvalue':[3,0.75,'written','2023-11-14T22:15:00.250Z',[20.5,21.0,22.25],[['low','high'],[10,90]]]}");
	}

	@Test
	void dbmBrowsingAnswersFromTheModel() throws Exception {
		// Each row: request, parameters, and the full response expected from the model data.
		String[][] table = {
				{ "GetClasses", "{}", "{'classList':['SITE_CLASS','REACTOR','FEP']}" },
				{ "GetClassName", "{'dbaddress':'SITE.R1'}", "{'className':'REACTOR'}" },
				{ "GetClassId", "{'dbaddress':'SITE.R1'}", "{'classId':2}" },
				{ "GetUserClassId", "{'dbaddress':'SITE.R1'}", "{'userclassId':102}" },
				{ "GetClassInfo", "{'className':'REACTOR'}", "{'classId':2,'nbInstances':2,'mtPeriodicity':60,'stPeriodicity':10,'nbMtHistorised':50,'nbStHistorised':100}" },
				{ "GetAlias", "{'dbaddress':'SITE.R2'}", "{'alias':'R2'}" },
				{ "GetFullPath", "{'dbaddress':'R2'}", "{'fullPath':'SITE.R2'}" },
				{ "GetChildren", "{'dbaddress':'SITE'}", "{'children':['SITE.R1','SITE.R2','SITE.F1']}" },
				{ "GetChildrenAliases", "{'dbaddress':'SITE'}", "{'childrenAliases':['R1','R2','F1']}" },
				{ "GetInstancesByClassName", "{'className':'SITE_CLASS'}", "{'instances':['SITE']}" },
				{ "GetInstancesByClassId", "{'classId':2}", "{'instances':['SITE.R1','SITE.R2']}" },
				{ "GetInstancesByUserClassId", "{'userClassId':101}", "{'instances':['SITE']}" },
				{ "QueryByName", "{'regexpr':'R2$'}", "{'instances':['SITE.R2']}" },
				{ "GetAttributeStructure", "{'dbaddress':'SITE.R1.Setpoints'}", "{'attType':'TABLE','fieldCount':2,'recordCount':2,'recordSize':4,'fieldNames':['Name','Value']}" },
				{ "GetAttributes", "{'dbaddress':'SITE.R1'}", "{'attributes':['Power','State','Label']}" },
				{ "GetAttributesDescription", "{'className':'REACTOR'}",
						"{'attributesDesc':[{'name':'Power','type':2,'default':'0'},{'name':'State','type':1,'default':'0'},{'name':'Label','type':3,'default':''}]}" } };
		for (String[] t : table)
			expect("DbmComponent", t[0], t[1], t[2]);
	}

	@Test
	void dbmFormulasComputingModesSnapshotAndInfo() throws Exception {
		// power and powers are object prefixes that each call closes with its own remaining
		// fields.
		String power = "{'dbaddress':'SITE.R1.Power'", powers = "{'dbaddresses':['SITE.R1.Power','SITE.R2.Power']";
		expect("DbmComponent", "GetCEOper", powers + "}", "{'ceModes':[2,2]}");
		// Only R1's mode changes, so R2 keeps 2 in the next read.
		ok("DbmComponent", "ControlCE", "{'dbaddresses':['SITE.R1.Power'],'ceModes':[1]}");
		expect("DbmComponent", "GetCEOper", powers + "}", "{'ceModes':[1,2]}");
		// Formulas read back as "address=expression", so the set expression must appear after the
		// address.
		expect("DbmComponent", "GetAttributeFormulas", power + "}", "{'formulas':['SITE.R1.Power=SITE.R1.State*10']}");
		ok("DbmComponent", "SetAttributeFormula", power + ",'formula':'SITE.R1.State*3'}");
		expect("DbmComponent", "GetAttributeFormulas", power + "}", "{'formulas':['SITE.R1.Power=SITE.R1.State*3']}");
		expect("DbmComponent", "GetUserFormulasNames", "{}", "{'formulas':['AvgPower']}");
		ok("DbmComponent", "ForceSnapshot", "{'path':'forced.snp'}");
		assertTrue(ok("RecordComponent", "GetAvailableSnapshots", "{}").path("fullSnapshots").toString().contains("forced.snp"));
		JsonNode info = ok("DbmComponent", "GetDatabaseInfo", "{}");
		// The database size varies, so it is only checked to be positive and left out of the
		// comparison.
		assertTrue(info.path("dbsize").asLong() > 0, info.toString());
		assertEquals(J("{'nbClasses':3,'nbFormula':1,'nbInstances':4,'scsPath':'/stub/scsdb'}"), without(info, "dbsize"));
	}

	@Test
	void pollerSendsValuesThenChangesUntilUnsubscribedOrGroupDeleted() throws Exception {
		// Known values are written first, so the first notification's data can be predicted.
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R1.State':11,'SITE.R2.Power':2.25}}");
		String sub = "{'groupName':'g1','dbaddress':['SITE.R1.State','SITE.R2.Power'],'periodMS':100}";
		String id = ok("PollerComponent", "Subscribe", sub).path("subUUID").asText();
		String head = "{'errorCode':0,'request':'Subscribe','response':{'groupName':'g1','subUUID':'" + id + "','pollerState':'UP','data':";
		// The first notification is an INSERT with every subscribed value; later ones are UPDATEs
		// that carry only the values that changed.
		assertEquals(J(head + "{'SITE.R1.State':11,'SITE.R2.Power':2.25}}}"), notif(id, ElementModificationType.INSERT));
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R1.State':12}}");
		assertEquals(J(head + "{'SITE.R1.State':12}}}"), notif(id, ElementModificationType.UPDATE));
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R2.Power':3.5}}");
		assertEquals(J(head + "{'SITE.R2.Power':3.5}}}"), notif(id, ElementModificationType.UPDATE));
		ok("PollerComponent", "Unsubscribe", "{'subUUID':'" + id + "'}");
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R1.State':13}}");
		noNotif(id);

		String id2 = ok("PollerComponent", "Subscribe", sub).path("subUUID").asText();
		notif(id2, ElementModificationType.INSERT);
		// The group deleted is "G" followed by the new subscription's uuid, not g1.
		expect("PollerComponent", "DeleteGroup", "{'groupName':'G" + id2 + "'}", "{'operationResult':0}");
		ok("DbmComponent", "multiWriteValue", "{'values':{'SITE.R1.State':14}}");
		noNotif(id2);
	}

	@Test
	void olsEntriesInsertedUpdatedReadSubscribedAndDeleted() throws Exception {
		String list = "{'listServer':'OlsServer','listName':'OperatorLog'";
		// operationResult of InsertData is the new entry's key number; the entry's ID is the list,
		// server, SRV1 and that key.
		int k = ok("OlsComponent", "InsertData", list + ",'data':{'Label':'inserted','Value':41}}").path("operationResult").asInt();
		String key = "OperatorLog.OlsServer.SRV1@" + k;
		expect("OlsComponent", "UpdateData", list + ",'key':'" + k + "','data':{'Value':42}}", "{'operationResult':0}");
		assertEquals(J("[{'Label':'inserted','Value':42,'ID':'" + key + "'}]"), read("OlsServer", "OperatorLog", "['Label','Value']", "Value > 40"));

		String id = ok("OlsComponent", "SubscribeOlsList", list + ",'fieldList':['Label','Value'],'filter':'Value > 40'}").path("subUUID").asText();
		// Subscribing sends the current matching entries as an INSERT under "created".
		assertEquals(J("[{'Label':'inserted','Value':42,'ID':'" + key + "'}]"), notif(id, ElementModificationType.INSERT).path("response").path("created"));
		expect("OlsComponent", "UpdateData", list + ",'key':'" + k + "','data':{'Value':43}}", "{'operationResult':0}");
		assertEquals(J("[{'Label':'inserted','Value':43,'ID':'" + key + "'}]"), notif(id, ElementModificationType.UPDATE).path("response").path("updated"));
		expect("OlsComponent", "DeleteData", list + ",'keyList':['" + k + "']}", "{'operationResult':0}");
		// Deletion is notified as an UPDATE that lists the entry under "deleted".
		assertEquals(J("[{'Label':'inserted','Value':43,'ID':'" + key + "'}]"), notif(id, ElementModificationType.UPDATE).path("response").path("deleted"));
		ok("OlsComponent", "UnsubscribeOlsList", "{'listServer':'OlsServer','subUUID':'" + id + "'}");
		ok("OlsComponent", "InsertData", list + ",'data':{'Label':'unseen','Value':44}}");
		noNotif(id);
	}

	@Test
	void callbacksGoOnlyToListedHostsAndCarryTheListEvents() throws Exception {
		// Before the callback host property is set, each of the three components refuses the
		// callback with errorCode 106.
		String refused = ",'callback':'http://internal.invalid/cb'}";
		assertEquals(106, call("DacSimComponent", "SubscribeEOV", "{'varSpec':'dp:48'" + refused).path("errorCode").asInt());
		assertEquals(106, call("PollerComponent", "Subscribe", "{'dbaddress':['SITE.R1.State']" + refused).path("errorCode").asInt());
		String list = "{'listServer':'OlsServer','listName':'OperatorLog'";
		assertEquals(106, call("OlsComponent", "SubscribeOlsList", list + refused).path("errorCode").asInt());

		BlockingQueue<String> posted = new LinkedBlockingQueue<>();
		// Port 0 picks a free port; the handler records each body and answers 201 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ols", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(201, -1);
			ex.close();
		});
		server.start();
		// Allows callbacks to the local address only during this test; the finally block clears
		// the property again.
		System.setProperty("scadasoft.callback.hosts", "127.0.0.1");
		String id = null;
		try {
			// The filter keeps only entries with values below -4000, such as the -5000 inserted
			// next.
			id = ok("OlsComponent", "SubscribeOlsList", list + ",'fieldList':['Label'],'filter':'Value < -4000','callback':'http://127.0.0.1:"
					+ server.getAddress().getPort() + "/ols'}").path("subUUID").asText();
			int k = ok("OlsComponent", "InsertData", list + ",'data':{'Label':'cb','Value':-5000}}").path("operationResult").asInt();
			String body;
			do
				body = posted.poll(5, TimeUnit.SECONDS);
			while (body != null && !body.contains("created"));
			assertNotNull(body, "no callback with the created entry");
			assertEquals("cb", J(body).path("response").path("created").path(0).path("Label").asText(), body);
			// The entry is deleted so that later reads of OperatorLog do not see it.
			ok("OlsComponent", "DeleteData", list + ",'keyList':['" + k + "']}");
		} finally {
			System.clearProperty("scadasoft.callback.hosts");
			// Unsubscribes only when the subscription was made.
			if (id != null)
				ok("OlsComponent", "UnsubscribeOlsList", "{'listServer':'OlsServer','subUUID':'" + id + "'}");
			server.stop(0);
		}
	}

	@Test
	void grcPreparedLaunchedSuspendedResumedAndAborted() throws Exception {
		String grc = "{'name':'GRC_DEMO'}";
		// The state reads 0, then 2 after PrepareGrc, then 0 again after the preparation is
		// aborted.
		expect("GrcComponent", "GetGrcList", "{}", "{'grcList':['GRC_DEMO']}");
		expect("GrcComponent", "GetGrcState", grc, "{'state':0}");
		ok("GrcComponent", "PrepareGrc", grc);
		expect("GrcComponent", "GetGrcState", grc, "{'state':2}");
		ok("GrcComponent", "AbortGrcPreparation", grc);
		expect("GrcComponent", "GetGrcState", grc, "{'state':0}");

		JsonNode r = call("GrcComponent", "LaunchGrc", grc);
		String id = r.path("uuid").asText(), head = "{'errorCode':0,'request':'LaunchGrc','response':{'name':'GRC_DEMO',";
		assertEquals(0, r.path("errorCode").asInt(), r.toString());
		// The INSERT carries only the name, then the UPDATEs follow in a fixed order: grcstatus 3
		// at step 1, stepstatus 0 for steps 1 to 3, and grcstatus 1 at step 3.
		assertEquals(J("{'errorCode':0,'request':'LaunchGrc','response':{'name':'GRC_DEMO'}}"), notif(id, ElementModificationType.INSERT));
		assertEquals(J(head + "'grcstatus':3,'step':1}}"), notif(id, ElementModificationType.UPDATE));
		for (int step = 1; step <= 3; step++)
			assertEquals(J(head + "'stepstatus':0,'step':" + step + "}}"), notif(id, ElementModificationType.UPDATE));
		assertEquals(J(head + "'grcstatus':1,'step':3}}"), notif(id, ElementModificationType.UPDATE));
		expect("GrcComponent", "GetGrcState", grc, "{'state':1}");

		String id2 = call("GrcComponent", "LaunchGrc", grc).path("uuid").asText();
		String[][] steps = { { "SuspendGrc", "4" }, { "ResumeGrc", "3" }, { "AbortGrc", "6" } };
		for (String[] s : steps) {
			ok("GrcComponent", s[0], grc);
			expect("GrcComponent", "GetGrcState", grc, "{'state':" + s[1] + "}");
		}
		StringBuilder states = new StringBuilder();
		// The first notif takes the INSERT; after that, UPDATEs are read and only those with
		// grcstatus are recorded until a 6 appears. That gives 3 at launch, 4 suspended, 3 resumed
		// and 6 aborted.
		for (JsonNode n = notif(id2, ElementModificationType.INSERT); !states.toString().endsWith("6"); )
			if ((n = notif(id2, ElementModificationType.UPDATE).path("response")).has("grcstatus"))
				states.append(n.path("grcstatus").asInt());
		assertEquals("3436", states.toString());
		// Both operations end with a DELETE within 12 s; id's DELETE can arrive among id2's
		// notifications, which s_pending keeps for this call.
		assertNull(notif(id, ElementModificationType.DELETE));
		assertNull(notif(id2, ElementModificationType.DELETE));
	}

	@Test
	void tasksAddedReadSetEnabledAndRemoved() throws Exception {
		// The task is one semicolon-separated text; its ##01## command makes it a CMD task, as
		// checked below.
		ok("TscComponent", "AddTask", "{'task':'Task=TaskA;first;01/02/2024 10:00;*;600;;1;0;##01##;SITE.R1.State 3'}");
		ok("TscComponent", "AddCompleteTask", "{'taskName':'TaskB','description':'second','startTime':'01/03/2024 08:00','endTime':'01/04/2024 08:00',"
				+ "'interval':60,'filter':'','logFlag':true,'inhibited':true,'taskType':'EXEC','cmd':'/bin/true','arguments':'-x'}");
		// Each row: getter and TaskB's expected answer; the start and end texts come back as epoch
		// seconds.
		String[][] getters = { // TaskB as added
				{ "GetDescription", "{'description':'second'}" }, { "GetStartTime", "{'startTime':1709280000}" }, { "GetEndTime", "{'endTime':1711958400}" },
				{ "GetInterval", "{'interval':60}" }, { "GetFilter", "{'filter':''}" }, { "GetLog", "{'log':1}" }, { "GetRemoveAtEnd", "{'removeAtEnd':0}" },
				{ "GetCommand", "{'command':'/bin/true'}" }, { "GetArguments", "{'arguments':'-x'}" },
				{ "GetTaskType", "{'taskType':'EXEC','description':'Execute a command in background'}" } };
		for (String[] g : getters)
			expect("TscComponent", g[0], "{'taskName':'TaskB'}", g[1]);
		expect("TscComponent", "GetTaskType", "{'taskName':'TaskA'}", "{'taskType':'CMD','description':'Call CtlCmdServer::sendMCommand in the local environment'}");
		// Setting the command to ##02## turns TaskA into a GRC task, which is why that row checks
		// the task type.
		String[][] setters = { // setter, its parameter and value, getter, its answer (TaskA)
				{ "SetDescription", "description", "'renamed'", "GetDescription", "{'description':'renamed'}" },
				{ "SetStartTime", "startTime", "1710000000", "GetStartTime", "{'startTime':1710000000}" },
				{ "SetEndTime", "endTime", "1720000000", "GetEndTime", "{'endTime':1720000000}" },
				{ "SetInterval", "interval", "120", "GetInterval", "{'interval':120}" },
				{ "SetFilter", "filter", "'weekdays'", "GetFilter", "{'filter':'weekdays'}" },
				{ "SetCommand", "command", "'##02##'", "GetTaskType", "{'taskType':'GRC','description':'Call CtlGrcServer::launchGrc in the local environment'}" },
				{ "SetArguments", "arguments", "'GRC_DEMO'", "GetArguments", "{'arguments':'GRC_DEMO'}" },
				{ "SetTaskArguments", "arguments", "'GRC_OTHER'", "GetArguments", "{'arguments':'GRC_OTHER'}" } };
		for (String[] t : setters) {
			ok("TscComponent", t[0], "{'taskName':'TaskA','" + t[1] + "':" + t[2] + "}");
			expect("TscComponent", t[3], "{'taskName':'TaskA'}", t[4]);
		}
		// An empty expected value means the answer is not compared, as for EnableTask and
		// DisableTask.
		String[][] enabling = { { "IsEnabled", "0" }, { "EnableTask", "" }, { "IsEnabled", "1" }, { "DisableTask", "" }, { "IsEnabled", "0" } };
		for (String[] e : enabling) {
			JsonNode r = ok("TscComponent", e[0], "{'taskName':'TaskB'}");
			if (!e[1].isEmpty())
				assertEquals(J("{'status':" + e[1] + "}"), r);
		}
		// The list includes DemoTask from the model.
		expect("TscComponent", "GetTaskNames", "{}", "{'taskNames':['DemoTask','TaskA','TaskB']}");
		ok("TscComponent", "RemoveTask", "{'taskName':'TaskA'}");
		expect("TscComponent", "GetTaskNames", "{}", "{'taskNames':['DemoTask','TaskB']}");

		expect("TscComponent", "GetDayGroupNamesAndIds", "{}", "{'dayGroup':[{'names':'HOLIDAYS','ids':1}]}");
		expect("TscComponent", "GetDates", "{'dgId':1}", "{'dates':[1703462400,1704067200]}");
		ok("TscComponent", "SetDates", "{'dgId':1,'dates':[1700000000,1735603200]}");
		expect("TscComponent", "GetDates", "{'dgId':1}", "{'dates':[1700000000,1735603200]}");
		// Joins every taskType value with a trailing space, so the expected text also fixes the
		// list order.
		assertEquals("EXEC CMD GRC EVT ", ok("TscComponent", "GetTaskTypesList", "{}").findValuesAsText("taskType").stream().reduce("", (a, b) -> a + b + " "));
	}

	@Test
	void dacValuesGoBothWaysAndEovSubscriptionsNotify() throws Exception {
		String v1 = "node:001;class:101;dp:1", v48 = "node:001;class:101;dp:48", v49 = "node:001;class:101;dp:49";
		ok("DacComponent", "SendEOV", "{'eovList':{'" + v48 + "':3,'" + v49 + "':2.5}}");
		// The dp:48 filter returns only that output variable; without a filter both the input and
		// output lists come back.
		expect("DacSimComponent", "ReadExtVar", "{'varspec':'dp:48'}", "{'eovlst':[{'name':'" + v48 + "','value':3}]}");
		expect("DacSimComponent", "ReadExtVar", "{}", "{'eivlst':[{'name':'" + v1 + "','value':5}],'eovlst':[{'name':'" + v48 + "','value':3},{'name':'" + v49 + "','value':2.5}]}");
		ok("DacSimComponent", "WriteExtVar", "{'eivList':[{'name':'" + v1 + "','value':7}]}");
		JsonNode eiv = ok("DacComponent", "GetEIV", "{'names':['" + v1 + "']}").path("eivList");
		// ts varies and is removed; the entry is wrapped in an array to compare with the expected
		// list.
		assertEquals(J("[{'name':'" + v1 + "','value':7,'validity':1}]"), J("[" + without(eiv.get(0), "ts") + "]"));

		expect("DacComponent", "GetSubscriber", "{}", "{'subList':[]}");
		String id = ok("DacSimComponent", "SubscribeEOV", "{'varSpec':'dp:48'}").path("subUUID").asText();
		expect("DacComponent", "GetSubscriber", "{}", "{'subList':['dp:48']}");
		ok("DacComponent", "SendEOV", "{'eovList':{'" + v48 + "':4,'" + v49 + "':5}}");
		// Only dp:48 is subscribed, so the notification carries its value 4 and not dp:49's.
		assertEquals(J("{'errorCode':0,'request':'SubscribeEOV','response':{'subUUID':'" + id + "','eovList':[{'name':'" + v48 + "','value':4}]}}"),
				notif(id, ElementModificationType.INSERT));
		ok("DacSimComponent", "UnSubscribeEOV", "{'varSpec':'dp:48'}");
		expect("DacComponent", "GetSubscriber", "{}", "{'subList':[]}");
		ok("DacComponent", "SendEOV", "{'eovList':{'" + v48 + "':6}}");
		noNotif(id);
	}

	@Test
	void recordActivatedSnapshottedAndDeactivated() throws Exception {
		String[][] steps = { { "IsRecordActivated", "{'activated':false}" }, { "ActivateRecord", "{}" }, { "IsRecordActivated", "{'activated':true}" },
				{ "DoRecordSnapshot", "{}" }, { "DeactivateRecord", "{}" }, { "IsRecordActivated", "{'activated':false}" } };
		for (String[] s : steps)
			expect("RecordComponent", s[0], "{}", s[1]);
		JsonNode snaps = ok("RecordComponent", "GetAvailableSnapshots", "{}");
		// initial.snp comes from the model; DoRecordSnapshot adds an incremental snapshot whose
		// name starts with record_.
		assertTrue(snaps.path("fullSnapshots").toString().contains("{\"fileName\":\"initial.snp\",\"fileDate\":1700000000}"), snaps.toString());
		assertTrue(snaps.path("incrementalSnapshots").toString().contains("\"fileName\":\"record_"), snaps.toString());
	}

	@Test
	void replayInitStartStepFreezeSetTimeSnapshotAndStop() throws Exception {
		// Each row: request, its parameters, then the speed and state GetInfo must show after it.
		String[][] steps = { // request, its parameters, then speed and state that GetInfo shows after it
				{ "Init", "{'startDate':1700000000,'userInfo':'training'}", "0.0", "2" }, { "Start", "{'speed':2}", "2.0", "1" },
				{ "Freeze", "{}", "2.0", "2" }, { "Step", "{'value':60}", "2.0", "2" }, { "SnapshotTraining", "{'snapshotFilePath':'step.snp'}", "2.0", "2" },
				{ "UnFreeze", "{}", "2.0", "1" }, { "SetTime", "{'value':1700000500}", "2.0", "1" }, { "Freeze", "{}", "2.0", "2" },
				{ "SnapshotTraining", "{'snapshotFilePath':'settime.snp'}", "2.0", "2" }, { "Stop", "{}", "2.0", "4" } };
		JsonNode info = null;
		for (String[] s : steps) {
			ok("ReplayComponent", s[0], s[1]);
			info = ok("ReplayComponent", "GetInfo", "{}");
			assertEquals(J("{'speed':" + s[2] + ",'startDate':1700000000,'currentState':" + s[3] + ",'userInfo':'training'}"),
					without(info, "fullSnapshots", "incrementalSnapshots"), s[0]);
		}
		String full = info.path("fullSnapshots").toString(); // the snapshot dates show the replay time stepped and set
		// step.snp was taken after a 60 s step while frozen, so its date is 1700000000 + 60 =
		// 1700000060; settime.snp carries the SetTime value.
		assertTrue(full.contains("{\"fileName\":\"step.snp\",\"fileDate\":1700000060}") && full.contains("{\"fileName\":\"settime.snp\",\"fileDate\":1700000500}"), full);
	}

	@Test
	void commandRefusedOrOnUnknownPointEndsInAFailedNotification() throws Exception {
		// Each case: point, expected error code, and expected message; the request itself
		// succeeds, and the failure arrives only in the notification.
		String[][] cases = { { "SITE.R2.Locked", "1212", "command refused (locked)" }, { "SITE.NOPE.X", "1213", "unknown command point SITE.NOPE.X" } };
		for (String[] c : cases) {
			String id = call("CtlComponent", "SendIntCommand", "{'names':['" + c[0] + "'],'value':1}").path("uuid").asText();
			assertEquals(J("{'message':'command failed','request':'SendCommand','errorCode':" + c[1] + ",'response':{'address':'" + c[0] + "','message':['" + c[2] + "']}}"),
					notif(id, ElementModificationType.INSERT));
		}
	}

	@Test
	void badParametersAndUnknownNamesGiveTheirErrors() throws Exception {
		String[][] cases = { // component, request, parameters, errorCode
				{ "DbmComponent", "GetClassInfo", "{}", "106" },
				{ "CtlComponent", "SendIntCommand", "{'names':['SITE.R1.State']}", "106" }, { "DacSimComponent", "WriteExtVar", "{}", "106" },
				{ "TscComponent", "AddCompleteTask", "{'taskName':'T','startTime':'*','endTime':'*','interval':1,'filter':'','logFlag':true,'inhibited':true,'taskType':'BAD'}", "106" },
				{ "TscComponent", "AddTask", "{'task':'Task=Bad;x;not a date;*;1;;0;0;##01##;a'}", "102" },
				{ "ReplayComponent", "Step", "{'value':1}", "102" }, { "DbmComponent", "NoSuchRequest", "{}", "104" },
				{ "DbmComponent", "GetClassName", "{'dbaddress':'NOPE'}", "202" }, { "DbmComponent", "GetClassInfo", "{'className':'NOPE'}", "203" },
				{ "DbmComponent", "multiWriteValue", "{'values':{'SITE.NOPE':1}}", "102" },
				{ "AlmComponent", "GetMessageFormat", "{'configFileName':'unknown.cfg','classId':1}", "102" },
				{ "AlmComponent", "AckAlarm", "{'alarmId':'AlarmList.AlmServer.SRV1@9999'}", "-1" }, // the AlmServer's code
				{ "GrcComponent", "PrepareGrc", "{'name':'NOPE'}", "102" }, { "TscComponent", "GetTaskType", "{'taskName':'NOPE'}", "102" },
				{ "TscComponent", "SetDescription", "{'taskName':'NOPE','description':'x'}", "102" }, { "GrcComponent", "LaunchGrc", "{'name':'NOPE'}", "102" },
				{ "OlsComponent", "ReadOlsList", "{'listServer':'OlsServer','listName':'OperatorLog','fieldList':['Label'],'filter':'Value >'}", "102" },
				{ "OlsComponent", "UnsubscribeOlsList", "{'listServer':'OlsServer','subUUID':'NOPE'}", "102" },
				{ "PollerComponent", "DeleteGroup", "{'groupName':'NOPE'}", "102" } };
		// All codes are gathered into one text, so a single assertion shows every mismatch at
		// once.
		StringBuilder got = new StringBuilder(), want = new StringBuilder();
		for (String[] c : cases) {
			want.append(c[1]).append(' ').append(c[3]).append('\n');
			got.append(c[1]).append(' ').append(call(c[0], c[1], c[2]).path("errorCode").asInt()).append('\n');
		}
		assertEquals(want.toString(), got.toString());
	}

	@Test
	void requestsAnswerNotConnectedWhileTheirServerIsDown() throws Exception {
		// Waits first until the server answers 0, so the test starts with the server up.
		assertEquals(0, until(0, () -> call("TscComponent", "GetTaskNames", "{}"))); // its component is up
		try {
			H.hooks.STUB_SetServerState("SRV1", "TscServer", 0);
			assertEquals(101, until(101, () -> call("TscComponent", "GetTaskNames", "{}")));
		} finally {
			// Sets the server back to state 1 even on failure, so that later tests find it up.
			H.hooks.STUB_SetServerState("SRV1", "TscServer", 1);
		}
		assertEquals(0, until(0, () -> call("TscComponent", "GetTaskNames", "{}")));
	}

	/**
	 * Unlike Supplier, this functional interface lets the request throw checked exceptions.
	 */
	interface Req {
		JsonNode run() throws Exception;
	}

	/** Repeats the request for up to 5 s until it answers errorCode; returns the last errorCode. */
	static int until(int errorCode, Req req) throws Exception {
		int code = -1;
		// code starts at -1 so the loop runs at least once for any other target; a 50 ms sleep
		// follows each attempt. The last code is returned even when the target never came, so the
		// caller's assertion shows it.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && code != errorCode; Thread.sleep(50))
			code = req.run().path("errorCode").asInt();
		return code;
	}
}
