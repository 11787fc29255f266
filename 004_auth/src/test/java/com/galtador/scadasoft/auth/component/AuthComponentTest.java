/*
 * Sends a login and then a logout request through JSComponentMgr, and checks the Redis database
 * directly. After login, some key must hold the token with a time-to-live between 1 and 600
 * seconds. After logout, no key may hold it.
 */
package com.galtador.scadasoft.auth.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

import redis.clients.jedis.Jedis;

/** Runs against the Redis on 127.0.0.1:6379 that .ci/run starts. */
class AuthComponentTest {

	@Test
	void loginStoresTokenWithTtlAndLogoutRemovesIt() {
		JSComponentMgr mgr = new JSComponentMgr(null);
		// A random token cannot match a value left in the database by another run.
		String token = "tok-" + UUID.randomUUID();
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			ObjectNode r = mgr.executeRequest("{\"component\":\"AuthComponent\",\"request\":\"SendLoginCommand\",\"uuid\":\"a\",\"parameters\":{\"userName\":\"bob\",\"token\":\"" + token + "\"}}");
			assertEquals(0, r.get("errorCode").asInt(), r.toString());
			String key = findKey(jedis, token);
			assertTrue(key != null, "token stored");
			long ttl = jedis.ttl(key);
			assertTrue(ttl > 0 && ttl <= 600, "ttl " + ttl);

			r = mgr.executeRequest("{\"component\":\"AuthComponent\",\"request\":\"SendLogoutCommand\",\"uuid\":\"b\",\"parameters\":{\"token\":\"" + token + "\"}}");
			assertEquals(0, r.get("errorCode").asInt(), r.toString());
			assertEquals(null, findKey(jedis, token));
		}
	}

	/**
	 * Scans every key and returns the first whose string value equals the token, or null if none
	 * does; this costs one GET per key.
	 */
	private static String findKey(Jedis jedis, String token) {
		for (String k : jedis.keys("*"))
			if (token.equals(jedis.get(k)))
				return k;
		return null;
	}
}
