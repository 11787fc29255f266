/*
 * Drives the HV connector end to end through equipment-status subscriptions. Each test builds a
 * filter query with subscribe, then waits on the host's collected notifications for INSERT and
 * UPDATE entities and checks their values against the points set by seedPoints. The first test
 * follows one subscription through its whole life: the first insert, an update after a point
 * change, offline and back online as the DbmPoller server state changes, and silence after
 * unsubscribe. The other tests check values computed by bindings, and a query that selects by type
 * only. subscribe reseeds the points, and the second test puts back the one it changes.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.EntityNotificationElementType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.scadasoft.data.config.equipment.SCSFEPStatusesType;
import com.galtador.scadasoft.data.config.equipment.SCSSCADAEqptStatusesType;
import com.galtador.scadasoft.hvconnector.BAHost;

/** HV equipment-status subscriptions handed to the connector, polled on the stand-in's DbmPoller. */
public class EquipmentSubscriptionTest {

	/**
	 * Class token used both to pick notifications in awaitEntity and, after unsubscribing, to
	 * check with isInstance that no equipment status still arrives.
	 */
	static final Class<SCSSCADAEqptStatusesType> EQPT = SCSSCADAEqptStatusesType.class;
	/**
	 * getInfo request to the BAManager component; its JSON answer is searched for a subscription
	 * id to tell whether that subscription is still active.
	 */
	static final String INFO = "{\"component\":\"BAManager\",\"request\":\"getInfo\"}";

	/** Sets the stand-in's polled points to their seed values (other tests change them). */
	public static void seedPoints(BAHost h) {
		// EQP1 reads the R1 points and EQP2 the R2 points, as the first test's assertions show:
		// 12.5 becomes EQP1's ai1 and 3.25 becomes EQP2's.
		h.hooks.STUB_SetPoint("SITE.R1.Power", 2, "12.5");
		h.hooks.STUB_SetPoint("SITE.R1.State", 1, "1");
		h.hooks.STUB_SetPoint("SITE.R2.Power", 2, "3.25");
		h.hooks.STUB_SetPoint("SITE.R2.State", 1, "0");
	}

	static UUID subscribe(BAHost h, String names, String from, String where) throws Exception {
		// 200 ms poll period; the 800 ms wait after unsubscribing in the first test spans four of
		// these periods.
		System.setProperty("scadasoft.poller.periodms", "200");
		// Reseeding here makes every subscription start from the same input values, whatever an
		// earlier test changed.
		seedPoints(h);
		StringBuilder select = new StringBuilder();
		// For "di1,ai1,online" this gives three Name elements, di1, ai1 and online, in that order;
		// names are not trimmed, so the list must have no spaces.
		for (String n : names.split(","))
			select.append("<Name>").append(n).append("</Name>");
		// A fresh id per call keeps subscriptions apart and lets the getInfo answer be searched
		// for this one alone.
		UUID id = UUID.randomUUID();
		h.connector.subscribe(id, BAHost.filter("<Filter><Query><Select>" + select + "</Select><From>" + from + "</From><Where>" + where
				+ "</Where></Query></Filter>"));
		return id;
	}

	@Test
	void statusesAreInsertedThenUpdatedThenOfflineAndStopWithTheSubscription() throws Exception {
		BAHost h = BAHost.get();
		UUID id = subscribe(h, "di1,ai1,online", "SCSSCADAEqptType", "<In field=\"id\"><Value>EQP1</Value><Value>EQP2</Value></In>");
		// Each instance named in the In clause gets its own INSERT, awaited by id, so the order in
		// which they arrive does not matter.
		SCSSCADAEqptStatusesType e1 = h.awaitEntity(EQPT, ElementModificationType.INSERT, e -> "EQP1".equals(e.getId()));
		SCSSCADAEqptStatusesType e2 = h.awaitEntity(EQPT, ElementModificationType.INSERT, e -> "EQP2".equals(e.getId()));
		assertEquals(12.5f, e1.getAi1().getValue());
		assertEquals(1, e1.getDi1().getValue());
		assertTrue(e1.getOnline().getValue());
		assertEquals(3.25f, e2.getAi1().getValue());
		assertEquals(0, e2.getDi1().getValue());
		assertTrue(h.json(INFO).toString().contains(id.toString()));

		// Only R2 changes, so the UPDATE carrying ai1 must be EQP2's, with the new value 7.5.
		h.hooks.STUB_SetPoint("SITE.R2.Power", 2, "7.5");
		SCSSCADAEqptStatusesType u = h.awaitEntity(EQPT, ElementModificationType.UPDATE, e -> e.getAi1() != null);
		assertEquals("EQP2", u.getId());
		assertEquals(7.5f, u.getAi1().getValue());

		// State 2 means the server is down, so the equipment is reported with online false; state
		// 1 then brings online back to true.
		h.hooks.STUB_SetServerState(null, "DbmPoller", 2);
		assertNotNull(h.awaitEntity(EQPT, ElementModificationType.UPDATE, e -> "EQP1".equals(e.getId()) && e.getOnline() != null && !e.getOnline().getValue()));
		h.hooks.STUB_SetServerState(null, "DbmPoller", 1);
		assertNotNull(h.awaitEntity(EQPT, ElementModificationType.UPDATE, e -> e.getOnline() != null && e.getOnline().getValue()));

		h.connector.unsubscribe(id);
		assertFalse(h.json(INFO).toString().contains(id.toString()));
		// Cleared before the point change so that only notifications arriving after the stop are
		// checked.
		h.notifications.clear();
		h.hooks.STUB_SetPoint("SITE.R2.Power", 2, "3.25");
		// Gives the poller several cycles in which a live subscription would have reported the
		// change.
		Thread.sleep(800);
		List<NotificationList> after = new ArrayList<>(h.notifications);
		for (NotificationList n : after)
			for (EntityNotificationElementType e : n.getEntityNotificationElement())
				assertFalse(EQPT.isInstance(e.getEntity()), "notified after the stop");
	}

	@Test
	void bindingsComputeTheStatusesFromTheirInputs() throws Exception {
		BAHost h = BAHost.get();
		// Every field asked for here comes from a binding over EQP1's Power and State inputs,
		// seeded at 12.5 and 1.
		UUID id = subscribe(h, "ai2,di2,ai2Info,di3,di4,eqpType,online", "SCSSCADAEqptType", "<Equal field=\"id\">EQP1</Equal>");
		try {
			SCSSCADAEqptStatusesType e = h.awaitEntity(EQPT, ElementModificationType.INSERT, x -> "EQP1".equals(x.getId()));
			assertEquals(26f, e.getAi2().getValue()); // linear 2 * 12.5 + 1
			assertEquals(2, e.getDi2().getValue()); // [5, INF[
			assertEquals("high", e.getAi2Info().getValue());
			assertEquals(1, e.getDi3().getValue()); // State 1 in ]0, INF[
			assertEquals(1, e.getDi4().getValue()); // State "1" in the true list (inherited binding)
			assertEquals("{\"Power\":12.5,\"State\":1}", e.getEqpType().getValue());
			assertTrue(e.getOnline().getValue());

			// Power 4 gives ai2 = 2 * 4 + 1 = 9; 4 is below 5, so di2 drops to 1 and ai2Info to
			// low, and eqpType shows 4.0 in its JSON.
			h.hooks.STUB_SetPoint("SITE.R1.Power", 2, "4");
			e = h.awaitEntity(EQPT, ElementModificationType.UPDATE, x -> "EQP1".equals(x.getId()) && x.getAi2() != null);
			assertEquals(9f, e.getAi2().getValue());
			assertEquals(1, e.getDi2().getValue());
			assertEquals("low", e.getAi2Info().getValue());
			assertEquals("{\"Power\":4.0,\"State\":1}", e.getEqpType().getValue());
		} finally {
			// Unsubscribing and restoring in finally keeps a failed assertion from leaving the
			// subscription running or R1.Power at 4 for the next test.
			h.connector.unsubscribe(id);
			h.hooks.STUB_SetPoint("SITE.R1.Power", 2, "12.5");
		}
	}

	@Test
	void aQueryWithoutIdsCoversEveryConfiguredInstanceOfTheType() throws Exception {
		BAHost h = BAHost.get();
		// The Where holds no id list, only the type, so every configured instance of SCSFEPType is
		// subscribed; FEP1 is one of them.
		UUID id = subscribe(h, "comState", "SCSFEPType", "<Equal field=\"type\">SCSFEPType</Equal>");
		try {
			SCSFEPStatusesType f = h.awaitEntity(SCSFEPStatusesType.class, ElementModificationType.INSERT, x -> "FEP1".equals(x.getId()));
			assertEquals(0, f.getComState().getValue()); // FEP1 is F1, State 0
		} finally {
			h.connector.unsubscribe(id);
		}
	}
}
