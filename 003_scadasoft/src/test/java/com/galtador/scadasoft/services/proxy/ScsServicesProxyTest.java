package com.galtador.scadasoft.services.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sun.jna.Library;
import com.sun.jna.Native;

/** Server state rules of the proxies, on the jscsapi stand-in. */
class ScsServicesProxyTest {

	interface StubHooks extends Library {
		int STUB_SetServerState(String env, String server, int state);
	}

	@Test
	void stateListenersAndCallsFollowTheServerState() throws Exception {
		StubHooks hooks = Native.load("jscsapi", StubHooks.class);
		ScsDpcServicesProxy dpc = new ScsDpcServicesProxy("SRV1", "DpcEqpServer");
		BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
		dpc.addStateListener("t", states::add);
		assertEquals(1, states.poll(), "a listener added while the server is up hears state 1 at once");
		assertEquals(0, dpc.changeEqpStatus("SITE.R1", 1, "t"));

		hooks.STUB_SetServerState("SRV1", "DpcEqpServer", 2);
		assertEquals(2, states.poll(5, TimeUnit.SECONDS));
		assertFalse(dpc.isConnected());
		assertTrue(dpc.changeEqpStatus("SITE.R1", 1, "t") < 0);

		dpc.removeStateListener("t");
		hooks.STUB_SetServerState("SRV1", "DpcEqpServer", 1);
		for (int i = 0; i < 50 && !dpc.isConnected(); i++)
			Thread.sleep(100);
		assertTrue(dpc.isConnected());
		assertEquals(List.of(), List.copyOf(states), "a removed listener hears nothing");
	}
}
