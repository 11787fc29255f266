/*
 * Turns a TscTaskType into a JSON object with "taskType" and "description" fields. A null input
 * gives an empty object.
 */
package com.galtador.scadasoft.component.helpers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.TscTaskType;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

public class TscComponentHelper {

    /**
     * The private constructor blocks instantiation, so the class offers static methods only.
     */
    private TscComponentHelper() {}

    public static ObjectNode toJSON(TscTaskType tscTaskType) {
        ObjectNode jsonTscTaskType = JSComponentMgr.s_json_factory.objectNode();
        if (tscTaskType != null) {
            jsonTscTaskType.put("taskType", tscTaskType.getType());
            jsonTscTaskType.put("description", tscTaskType.getDescription());
        }
        return jsonTscTaskType;
    }
}
