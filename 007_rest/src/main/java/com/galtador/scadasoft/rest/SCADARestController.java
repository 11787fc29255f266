package com.galtador.scadasoft.rest;

import java.io.IOException;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

/**
 * HTTP side of the gateway: JSON requests, and polling of the notifications of long-running
 * requests that have no callback.
 */
@RestController
@RequestMapping(value = "/scs", produces = MediaType.APPLICATION_JSON_VALUE)
public class SCADARestController {

	@Autowired
	private SCADARest m_compMgr;

	/** Executes one JSON request; a client_callback URL in it receives the notifications. */
	@PostMapping("/request")
	public ObjectNode request(@RequestBody String body) {
		// A body that does not parse, or is not a JSON object, goes unchanged to the string
		// overload, so its own error reply is returned (12 for "not json" in the HTTP tests).
		JsonNode root;
		try {
			root = JSComponentMgr.GetObjectMapper().readTree(body);
		} catch (IOException e) {
			root = null;
		}
		if (!(root instanceof ObjectNode))
			return m_compMgr.executeRequest(body);

		ObjectNode jsonAction = (ObjectNode) root;
		JsonNode uuidNode = jsonAction.get("uuid");
		String source_uuid;
		// A missing or non-text uuid is replaced by a random one written into the request, so the
		// reply, the callback and the polled updates share one id.
		if (uuidNode != null && uuidNode.isTextual()) {
			source_uuid = uuidNode.asText();
		} else {
			source_uuid = UUID.randomUUID().toString();
			jsonAction.put("uuid", source_uuid);
		}
		// Removed so the component never sees client_callback; a non-text value is dropped without
		// error.
		JsonNode callback = jsonAction.remove("client_callback");
		if (callback != null && callback.isTextual())
			m_compMgr.addCallback(source_uuid, callback.asText());

		return m_compMgr.executeRequest(jsonAction);
	}

	/** The notifications queued for one identifier since the last call. */
	@GetMapping("/update/{notifid}")
	public JsonNode update(@PathVariable String notifid) {
		JsonNode n = m_compMgr.getUpdate(notifid);
		// Null means nothing is pending for that id; the HTTP tests expect errorCode 11 here.
		if (n == null)
			n = m_compMgr.buildErrorObject(JSComponentMgr.c_UNKNOWN_ERROR, "No pending update for " + notifid);
		return n;
	}

	/** The number of pending notifications per identifier. */
	@GetMapping("/updates")
	public ObjectNode updates() {
		return m_compMgr.getAllUpdates();
	}
}
