/*
 * Drives the alarm component on the shared host through JSON requests and waits for the matching
 * alarm and event notifications. A nanoTime tag makes each message unique, so the waits only match
 * entities created by this run. Acknowledging an alarm must turn its INSERT into an UPDATE with
 * acknowledgerequired 0. An event raised while the historian is down must be historised together
 * with the next one.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.galtador.hv.data_v1.alarm.operation.AlarmAckRequest;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;
import com.galtador.scadasoft.data.exchange.entity.alarm.SCADAsoftAlarmType;
import com.galtador.scadasoft.data.exchange.entity.alarm.ScseventType;
import com.galtador.scadasoft.hvconnector.BAHost;

/** The master forwards the stand-in's alarm and event lists to HV and historises the events. */
class AlarmEventForwardingTest {

	// an object id of its own per message: an active alarm of the same point and object is updated, not inserted
	static void notify(BAHost h, String request, String alias, String message) throws Exception {
		// Masking with 0xffff keeps the object id in 0..65535; for example, a hash of -1 gives
		// 65535.
		h.json("{\"component\":\"AlmComponent\",\"request\":\"" + request + "\",\"parameters\":{\"configFileName\":\"alarms.cfg\",\"classId\":1,\"pointAlias\":\""
				+ alias + "\",\"objectId\":" + (message.hashCode() & 0xffff) + ",\"message\":\"" + message + "\"}}");
	}

	static SCADAsoftAlarmType alarm(BAHost h, ElementModificationType mod, String message) throws Exception {
		// Alarms whose value is null are skipped, and the first alarm with this exact message text
		// and modification type is returned.
		return h.awaitEntity(SCADAsoftAlarmType.class, mod, a -> a.getValue() != null && message.equals(a.getValue().getValue()));
	}

	@Test
	void alarmsAreInsertedAndUpdatedOnAckAndEventsHistorisedOnceTheHistorianIsBack() throws Exception {
		BAHost h = BAHost.get();
		String tag = "T" + System.nanoTime();
		notify(h, "NotifyExternalAlarm", "R1", tag + "a");
		SCADAsoftAlarmType a = alarm(h, ElementModificationType.INSERT, tag + "a");
		notify(h, "NotifyExternalAlarm", "R2", tag + "b");
		SCADAsoftAlarmType b = alarm(h, ElementModificationType.INSERT, tag + "b");
		assertNotNull(a);
		assertNotNull(b);
		assertEquals("EQP1", a.getEquipmentname().getValue());
		assertEquals("EQP2", b.getEquipmentname().getValue()); // R2 is EQP2 only
		assertEquals(1, a.getAcknowledgerequired().getValue());
		// Alarm ids begin with the alarm list and server name, followed by a suffix after the @.
		assertTrue(a.getId().startsWith("AlarmList.AlmServer.SRV1@"), a.getId());

		AlarmAckRequest ack = new AlarmAckRequest();
		ack.setEntityID(a.getId());
		ack.setOperatorID("tester");
		assertEquals(ResponseStatusTypeEnum.SUCCESS, h.request(ack).getStatus());
		// The acknowledgement keeps the same alarm id and changes it from acknowledgement required
		// (1) to none (0).
		SCADAsoftAlarmType acked = alarm(h, ElementModificationType.UPDATE, tag + "a");
		assertEquals(a.getId(), acked.getId());
		assertEquals(0, acked.getAcknowledgerequired().getValue());

		// the historian down: the first event is kept, then sent again with the next one
		h.historized.clear();
		h.historianDown = true;
		try {
			notify(h, "NotifyExternalEvent", "EQP1", tag + "c");
			assertNotNull(h.awaitEntity(ScseventType.class, ElementModificationType.INSERT, e -> (tag + "c").equals(e.getMessage().getValue())));
		} finally {
			// The flag is reset in finally so a failed wait does not leave the shared host with
			// its historian down for other tests.
			h.historianDown = false;
		}
		notify(h, "NotifyExternalEvent", "EQP1", tag + "d");
		Set<String> historised = new HashSet<>();
		// Stops once both messages have been seen or a poll waits 10 seconds with nothing. The set
		// ignores a repeated send of the first event.
		for (HistorizeRequest r; historised.size() < 2 && (r = h.historized.poll(10, TimeUnit.SECONDS)) != null;)
			historised.add(((ScseventType) r.getEntity().get(0)).getMessage().getValue());
		assertEquals(Set.of(tag + "c", tag + "d"), historised);
	}
}
