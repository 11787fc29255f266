/*
 * Drives the native library through two extra exported hooks, one that forces a server state and
 * one that loads a model file. The first test checks that state listeners and DPC calls follow the
 * state set through the hook. The second test reads byte vectors and a table through the DBM proxy
 * before and after a model reload.
 */
package com.galtador.scadasoft.services.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.DbmFieldList;
import com.galtador.scadasoft.datatypes.client.ScsByteVectorData;
import com.galtador.scadasoft.datatypes.client.ScsIntVectorData;
import com.galtador.scadasoft.datatypes.client.ScsTableData;
import com.sun.jna.Library;
import com.sun.jna.Native;

/** Server state rules of the proxies, on the jscsapi stand-in. */
class ScsServicesProxyTest {

	/**
	 * Extra entry points in the same jscsapi library; STUB_LoadModel returns 0 on success, as the
	 * assertions expect.
	 */
	interface StubHooks extends Library {
		int STUB_SetServerState(String env, String server, int state);
		int STUB_LoadModel(String path);
	}

	@Test
	void stateListenersAndCallsFollowTheServerState() throws Exception {
		StubHooks hooks = Native.load("jscsapi", StubHooks.class);
		ScsDpcServicesProxy dpc = new ScsDpcServicesProxy("SRV1", "DpcEqpServer");
		BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
		dpc.addStateListener("t", states::add);
		// A plain poll() without a timeout is enough, because addStateListener calls the listener
		// on this thread when the server is already up.
		assertEquals(1, states.poll(), "a listener added while the server is up hears state 1 at once");
		assertEquals(0, dpc.changeEqpStatus("SITE.R1", 1, "t"));

		// Forcing state 2 reaches the listener on a callback thread, hence the 5-second poll.
		hooks.STUB_SetServerState("SRV1", "DpcEqpServer", 2);
		assertEquals(2, states.poll(5, TimeUnit.SECONDS));
		assertFalse(dpc.isConnected());
		// With the server down, the same call that returned 0 before now gives a negative result.
		assertTrue(dpc.changeEqpStatus("SITE.R1", 1, "t") < 0);

		dpc.removeStateListener("t");
		hooks.STUB_SetServerState("SRV1", "DpcEqpServer", 1);
		// No listener is left to wait on, so this polls isConnected up to 50 times at 100 ms,
		// about 5 seconds.
		for (int i = 0; i < 50 && !dpc.isConnected(); i++)
			Thread.sleep(100);
		assertTrue(dpc.isConnected());
		assertEquals(List.of(), List.copyOf(states), "a removed listener hears nothing");
	}

	@Test
	void emptyBinaryVectorsAndColumnsAreRead(@TempDir Path dir) throws Exception {
		StubHooks hooks = Native.load("jscsapi", StubHooks.class);
		Path model = dir.resolve("model.seed");
		// The model holds a byte vector with one element and a table with 0 records whose two
		// columns are bytes and int.
		Files.writeString(model, "vector SITE.R9.Blobs bytes YWJj\ntable SITE.R9.Log 0 Data:bytes= Value:int=\n");
		assertEquals(0, hooks.STUB_LoadModel(model.toString()));
		ScsDbmServicesProxy dbm = new ScsDbmServicesProxy("SRV1", "DbmServer");
		DbmField blobs = new DbmField("SITE.R9.Blobs");
		DbmField log = new DbmField("SITE.R9.Log");
		DbmFieldList list = new DbmFieldList("t", List.of(blobs, log));
		assertTrue(dbm.read(list));
		assertEquals(1, assertInstanceOf(ScsByteVectorData.class, blobs.getScsData()).getNbRecord());

		// The reloaded model gives the vector no data.
		Files.writeString(model, "vector SITE.R9.Blobs bytes\n");
		assertEquals(0, hooks.STUB_LoadModel(model.toString()));
		assertTrue(dbm.read(list));
		assertEquals(0, assertInstanceOf(ScsByteVectorData.class, blobs.getScsData()).getNbRecord(), "an emptied vector reads as empty");
		ScsTableData table = assertInstanceOf(ScsTableData.class, log.getScsData());
		// The table still reads with two columns, the byte column at index 0 and the int column at
		// index 1.
		assertEquals(2, table.getNbField(), "an empty binary column keeps its place");
		assertInstanceOf(ScsByteVectorData.class, table.getFieldVector(0));
		assertInstanceOf(ScsIntVectorData.class, table.getFieldVector(1));
	}
}
