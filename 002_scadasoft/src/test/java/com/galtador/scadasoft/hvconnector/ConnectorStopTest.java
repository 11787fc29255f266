/*
 * Each test launches a child JVM running main with one mode. The child starts the BA through
 * BAHost, triggers that stop, waits up to 10 s for the run loop thread and prints whether it
 * ended. The parent then checks the child's exit code and its combined output.
 */
package com.galtador.scadasoft.hvconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The ways the connector stops; each runs SCADAsoftBA in its own JVM, since stopping it ends it. */
class ConnectorStopTest {

	/** Child JVM: starts the BA, triggers one stop, prints "loop ended" once the run loop returns. */
	public static void main(String[] args) throws Exception {
		BAHost host = BAHost.get();
		switch (args[0]) {
			case "bamanager":
				host.json("{\"component\":\"BAManager\",\"request\":\"stop\"}");
				break;
			case "scsdown":
				// The info state is sent first and the down state 500 ms later; the test expects
				// the BA to stop in this order.
				host.hooks.STUB_SendAscState("SCS_UP_INFO");
				Thread.sleep(500);
				host.hooks.STUB_SendAscState("SCS_DOWN");
				break;
			default:
				// Sets server state 2 with a null environment.
				host.hooks.STUB_SetServerState(null, "Terracotta", 2);
		}
		host.loop.join(10000);
		System.out.println(host.loop.isAlive() ? "still running" : "loop ended");
		// Ends the child JVM even if other threads are still running, so that its exit code is 0
		// on a normal stop.
		System.exit(0);
	}

	static String run(String mode, int expectedExit) throws Exception {
		// Uses the same java binary, class path and native library path, so the child loads the
		// same hooks library.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djna.library.path=" + System.getProperty("jna.library.path"), ConnectorStopTest.class.getName(), mode)
				.redirectErrorStream(true).start();
		// Reads the whole output before waiting, so the child cannot block on a full output pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(expectedExit, p.exitValue(), out);
		return out;
	}

	@Test
	void baManagerStopEndsTheRunLoop() throws Exception {
		String out = run("bamanager", 0);
		assertTrue(out.contains("loop ended") && out.contains("stopped"), out);
	}

	@Test
	void scsDownAfterInfoStopsTheConnector() throws Exception {
		String out = run("scsdown", 0);
		assertTrue(out.contains("== SCADAsoft BA SCADAsoftBA master:true"), out);
		assertTrue(out.contains("loop ended"), out);
	}

	@Test
	void terracottaDownIsAnEmergencyStop() throws Exception {
		// Expects exit code 249, and the process ends before main can print its line.
		String out = run("terracotta", 249);
		assertTrue(out.contains("(emergency)") && !out.contains("loop ended"), out);
	}
}
