/*
 * Tests the redundancy manager in two ways. The first test runs against the shared live host:
 * getInfo must report this node as master with three ols entries. When a lost node's orphaned
 * subscription map is handed over, the host must send an INSERT for EQP2 carrying the seeded
 * value, empty the map and list the subscription id in getInfo. The other two tests build a bare
 * manager whose connector listener records each historize request id. They check how often a
 * request is retried and how the last event id file is read and written.
 */
package com.galtador.scadasoft.hvconnector.redundancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.galtador.hv.cachelayer.facade.MapFacade;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.IConnectorListener;
import com.galtador.hv.subscriptionmanager.core.xpath.QueryCoreTools;
import com.galtador.scadasoft.data.config.equipment.SCSSCADAEqptStatusesType;
import com.galtador.scadasoft.hvconnector.BAHost;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.galtador.scadasoft.hvconnector.subscription.EquipmentSubscriptionTest;

class RedundancyTest {

	@Test
	void theMasterRunsTheOlsStreamsAndTakesOverTheSubscriptionOfALostNode() throws Exception {
		BAHost h = BAHost.get();
		JsonNode info = h.json("{\"component\":\"BAManager\",\"request\":\"getInfo\"}").get("response");
		assertTrue(info.get("master").asBoolean());
		assertEquals(3, info.get("ols").size(), info.toString()); // alarms, events, the <ols> entry

		EquipmentSubscriptionTest.seedPoints(h);
		UUID id = UUID.randomUUID();
		MapFacade<Object, Object> orphan = new MapFacade<>();
		// The orphan map is keyed "scs-sub-" plus the subscription id and holds the parsed query,
		// which is the form nodeLost takes over.
		orphan.put("scs-sub-" + id, QueryCoreTools.getQueryList(BAHost.filter(
				"<Filter><Query><Select><Name>ai1</Name></Select><From>SCSSCADAEqptType</From><Where><Equal field=\"id\">EQP2</Equal></Where></Query></Filter>")));
		h.connector.getRecoverableCacheManager().nodeLost("node2", orphan);
		try {
			SCSSCADAEqptStatusesType e = h.awaitEntity(SCSSCADAEqptStatusesType.class, ElementModificationType.INSERT, x -> "EQP2".equals(x.getId()));
			assertNotNull(e);
			assertEquals(3.25f, e.getAi1().getValue());
			// Taking over the subscription removes it from the orphan map.
			assertTrue(orphan.isEmpty());
			assertTrue(h.json("{\"component\":\"BAManager\",\"request\":\"getInfo\"}").toString().contains(id.toString()));
		} finally {
			// Unsubscribing in finally keeps the shared host free of the taken-over subscription
			// even when an assertion fails.
			h.connector.unsubscribe(id);
		}
	}

	/**
	 * Overrides getConnector so that every historize request the manager sends reaches the given
	 * list. It also calls init before returning, so tests get a ready manager.
	 */
	static RedundancyManager manager(List<UUID> sent) {
		Connector c = new Connector("t");
		c.setListener(new IConnectorListener() {
			@Override
			public void historizeRequested(UUID id, HistorizeRequest r) {
				sent.add(id);
			}
		});
		RedundancyManager rm = new RedundancyManager("t", new SCADAsoftBA("t") {
			@Override
			public Connector getConnector() {
				return c;
			}
		});
		rm.init();
		return rm;
	}

	@Test
	void aRefusedHistorizeRequestIsSentTwiceMoreThenDropped() {
		List<UUID> sent = new CopyOnWriteArrayList<>();
		RedundancyManager rm = manager(sent);
		UUID id = UUID.randomUUID();
		// Appending alone sends nothing. Of the four retries only the first two reach the
		// listener, and the last two find the request already dropped.
		rm.appendWaitingHistoRequest(id, new HistorizeRequest(), 7);
		for (int i = 0; i < 4; i++)
			rm.retryWaitingRequest(id);
		assertEquals(List.of(id, id), sent);
	}

	@Test
	void theLastEventIdIsReadFromTheFileAndWrittenOnAcknowledgement() throws Exception {
		// The file lives in the working directory. It is seeded with 42 so the manager reads it at
		// init, and it is deleted afterwards so later runs start without it.
		File f = new File("SCSHistoLastID.dat");
		Files.writeString(f.toPath(), "42\n");
		try {
			RedundancyManager rm = manager(new CopyOnWriteArrayList<>());
			assertEquals(42, rm.getLastEventID());
			UUID id = UUID.randomUUID();
			rm.appendWaitingHistoRequest(id, new HistorizeRequest(), 50);
			// Removing the waiting request counts as its acknowledgement and overwrites the stored
			// id 42 with this request's event id 50.
			rm.removeWaitingRequest(id);
			assertEquals("50", Files.readString(f.toPath()).trim());
		} finally {
			assertTrue(f.delete());
		}
		assertFalse(f.exists());
	}
}
