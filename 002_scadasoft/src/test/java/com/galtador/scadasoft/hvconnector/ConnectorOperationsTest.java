/*
 * Checks that operation requests sent through the connector get the expected response status and
 * really change the system. Each request is unmarshalled from an XML file, optionally retargeted
 * to another entity id, and sent through the shared BAHost. Its effect is then read back, through
 * the alarm list or through JSON reads of points by alias. All tests share the one BA of the JVM,
 * so alarms and point values left by one test stay visible to the others.
 */
package com.galtador.scadasoft.hvconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBIntrospector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.galtador.hv.data_v1.alarm.operation.AlarmAckRequest;
import com.galtador.hv.data_v1.alarm.operation.AlarmResetRequest;
import com.galtador.hv.data_v1.alarm.operation.RemoveAlarmFromServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ReturnAlarmToServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ShelveAlarmRequest;
import com.galtador.hv.data_v1.alarm.operation.UnshelveAlarmRequest;
import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.data.config.equipment.operation.OpEqpChangeVarForceFloatRequest;
import com.galtador.scadasoft.data.config.equipment.operation.OpFEPSpyOnRequest;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;

/** Hypervisor operations answered by SCADAsoftBA as started, with the example host's request files. */
class ConnectorOperationsTest {

	/**
	 * Relative to the working directory, so the tests must run from the module directory.
	 */
	static final File REQUESTS = new File("../stubs/hv/example/requests");
	static BAHost s_host;
	static JAXBContext s_ctx;

	@BeforeAll
	static void start() throws Exception {
		s_host = BAHost.get();
		// The context knows the operation ObjectFactory's package plus each alarm request class,
		// so any file in REQUESTS can be unmarshalled.
		s_ctx = JAXBContext.newInstance(com.galtador.scadasoft.data.config.equipment.operation.ObjectFactory.class,
				AlarmAckRequest.class, AlarmResetRequest.class, ShelveAlarmRequest.class, UnshelveAlarmRequest.class,
				RemoveAlarmFromServiceRequest.class, ReturnAlarmToServiceRequest.class);
	}

	static AbstractEntityOperationRequestType load(String file, String entityId) throws Exception {
		// JAXBIntrospector.getValue unwraps a JAXBElement when the root comes from an
		// ObjectFactory element declaration, and returns the object itself otherwise.
		AbstractEntityOperationRequestType r = (AbstractEntityOperationRequestType) JAXBIntrospector
				.getValue(s_ctx.createUnmarshaller().unmarshal(new File(REQUESTS, file)));
		// With null, the entity id written in the file is kept.
		if (entityId != null)
			r.setEntityID(entityId);
		return r;
	}

	static ResponseStatusTypeEnum status(String file, String entityId) throws Exception {
		// request returns null after its 10 s wait, so a missing response fails here as a
		// NullPointerException.
		return s_host.request(load(file, entityId)).getStatus();
	}

	static ScsFieldMap alarm(String message) {
		// Returns the first entry whose message equals the text exactly, or null when none does.
		for (ScsFieldMap m : new ScsOlsServicesProxy("SRV1", "AlmServer").readOlsList("AlarmList", List.of("Message", "Ack", "Shelve"), ""))
			if (message.equals(m.get("Message").getStringValue()))
				return m;
		return null;
	}

	@Test
	void alarmOperationsChangeTheAlarm() throws Exception {
		JsonNode raised = s_host.json("{\"component\":\"AlmComponent\",\"request\":\"NotifyExternalAlarm\",\"parameters\":"
				+ "{\"configFileName\":\"alarms.cfg\",\"classId\":1,\"pointAlias\":\"R1\",\"message\":\"op-test\"}}");
		assertEquals(0, raised.get("errorCode").asInt(), raised.toString());
		// The alarm's ID then serves as the entity id of every alarm operation below.
		String id = alarm("op-test").get("ID").getStringValue();

		// Each operation's effect is checked by reading the alarm list again: Ack becomes 1,
		// Shelve becomes non-zero after shelving and 0 after unshelving.
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("alarm-ack.xml", id));
		assertEquals(1, alarm("op-test").get("Ack").getIntValue());
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("alarm-shelve.xml", id));
		assertTrue(alarm("op-test").get("Shelve").getIntValue() != 0);
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("alarm-unshelve.xml", id));
		assertEquals(0, alarm("op-test").get("Shelve").getIntValue());
		// These two requests are built in code rather than from files, and only their status is
		// checked.
		RemoveAlarmFromServiceRequest remove = new RemoveAlarmFromServiceRequest();
		remove.setEntityID(id);
		assertEquals(ResponseStatusTypeEnum.SUCCESS, s_host.request(remove).getStatus());
		ReturnAlarmToServiceRequest back = new ReturnAlarmToServiceRequest();
		back.setEntityID(id);
		assertEquals(ResponseStatusTypeEnum.SUCCESS, s_host.request(back).getStatus());
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("alarm-reset.xml", id));
		// The file keeps its own entity id, which must be refused as unknown.
		assertEquals(ResponseStatusTypeEnum.FAILURE, status("alarm-ack-unknown.xml", null));
	}

	@Test
	void equipmentOperationsThroughTheirExecutors() throws Exception {
		for (String f : List.of("eqp-status.xml", "eqp-tag.xml", "var-status.xml", "force-int.xml"))
			assertEquals(ResponseStatusTypeEnum.SUCCESS, status(f, null), f);
		// 42.5 is exact in float, so the value read back compares equal as a double.
		OpEqpChangeVarForceFloatRequest force = (OpEqpChangeVarForceFloatRequest) load("force-float.xml", null);
		force.setNewValue(42.5f);
		assertEquals(ResponseStatusTypeEnum.SUCCESS, s_host.request(force).getStatus());
		JsonNode read = s_host.json("{\"component\":\"DbmComponent\",\"request\":\"multiReadValue\",\"parameters\":{\"dbaddress\":[\"<alias>R1.Power\"]}}");
		assertEquals(42.5, read.path("response").path("dbvalue").path(0).asDouble(), read.toString());

		// Each row: request file, point of F1, and the text value that point must read afterwards.
		String[][] fep = { { "spy-on.xml", "Spy", "1" }, { "spy-off.xml", "Spy", "0" }, { "comstate-in.xml", "State", "1" }, { "comstate-out.xml", "State", "0" } };
		for (String[] c : fep) {
			assertEquals(ResponseStatusTypeEnum.SUCCESS, status(c[0], null), c[0]);
			read = s_host.json("{\"component\":\"DbmComponent\",\"request\":\"multiReadValue\",\"parameters\":{\"dbaddress\":[\"<alias>F1." + c[1] + "\"]}}");
			assertEquals(c[2], read.path("response").path("dbvalue").path(0).asText(), c[0] + " " + read);
		}
		// one-way (no correlation ID): the command is still sent
		s_host.connector.requestOperation(null, load("spy-on.xml", null));
		// Without a correlation id no response comes back, so the point is polled up to 40 times
		// at 50 ms, about 2 s. read still holds the last F1.State answer, "0", so the loop polls
		// at least once.
		for (int i = 0; i < 40 && !"1".equals(read.path("response").path("dbvalue").path(0).asText()); i++) {
			Thread.sleep(50);
			read = s_host.json("{\"component\":\"DbmComponent\",\"request\":\"multiReadValue\",\"parameters\":{\"dbaddress\":[\"<alias>F1.Spy\"]}}");
		}
		assertEquals("1", read.path("response").path("dbvalue").path(0).asText(), read.toString());
		// refused: EQP1 (R1) has no Spy point; unmapped: a request class without an entry in scs2hv.xml
		assertEquals(ResponseStatusTypeEnum.FAILURE, status("spy-off.xml", "EQP1"));
		// The anonymous subclass has a class of its own, distinct from OpFEPSpyOnRequest.
		OpFEPSpyOnRequest unmapped = new OpFEPSpyOnRequest() { };
		unmapped.setEntityID("FEP1");
		assertEquals(ResponseStatusTypeEnum.FAILURE, s_host.request(unmapped).getStatus());
	}

	@Test
	void scadaRequestsReachTheConnectorComponents() throws Exception {
		assertEquals(0, s_host.json("{\"component\":\"JSAdmin\",\"request\":\"hello\"}").get("errorCode").asInt());
		JsonNode info = s_host.json("{\"component\":\"BAManager\",\"request\":\"getInfo\"}");
		assertEquals("SCADAsoftBA", info.path("response").path("name").asText(), info.toString());
		JsonNode comps = s_host.json("{\"component\":\"JSAdmin\",\"request\":\"GetComponents\"}");
		assertTrue(comps.toString().contains("TscComponent") && comps.toString().contains("BAManager"), comps.toString());
		// Text that is not JSON is answered with errorCode 3 rather than an exception.
		assertEquals(3, s_host.json("{not json").get("errorCode").asInt());
	}

	@Test
	void reloadKeepsTheOperationMapping() throws Exception {
		// The native hook injects a reload state; the 500 ms sleep gives the BA time to process it
		// before the two operations are checked again.
		s_host.hooks.STUB_SendAscState("SCS_UP_RELOAD");
		Thread.sleep(500);
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("eqp-status.xml", null));
		assertEquals(ResponseStatusTypeEnum.SUCCESS, status("comstate-out.xml", null));
	}
}
