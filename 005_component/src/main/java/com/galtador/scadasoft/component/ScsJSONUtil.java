package com.galtador.scadasoft.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

/**
 * JSON conversions of SCADAsoft values for the gateway's components.
 */
public class ScsJSONUtil {

	/**
	 * Converts an OLS field value: int and float become numbers, string and time become text,
	 * any other type null.
	 */
	public static JsonNode scsdata2json(final ScsData value) {
		// value must not be null. TIME is sent as its string value, and any other type becomes
		// JSON null.
		switch (value.getType()) {
			case ScsData.INT:
				return JSComponentMgr.s_json_factory.numberNode(value.getIntValue());
			case ScsData.FLOAT:
				return JSComponentMgr.s_json_factory.numberNode(value.getFloatValue());
			case ScsData.STRING:
			case ScsData.TIME:
				return JSComponentMgr.s_json_factory.textNode(value.getStringValue());
			default:
				return JSComponentMgr.s_json_factory.nullNode();
		}
	}
}
