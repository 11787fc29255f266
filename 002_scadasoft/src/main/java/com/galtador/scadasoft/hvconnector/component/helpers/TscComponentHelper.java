/*
 * Converts a task-type value into a Jackson JSON object holding its type and description, through
 * one static method on a class that cannot be instantiated.
 */
package com.galtador.scadasoft.hvconnector.component.helpers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.TscTaskType;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

public class TscComponentHelper {

	private TscComponentHelper() {

    }
	
	public static ObjectNode toJSON(TscTaskType tscTaskType){
		    ObjectNode jsonTscTaskType = JSComponentMgr.s_json_factory.objectNode();
	        // A null task type yields an empty object rather than null.
	        if(tscTaskType != null) {
		    	jsonTscTaskType.put("taskType", tscTaskType.getType());
		    	jsonTscTaskType.put("description", tscTaskType.getDescription());
		    }
	        return jsonTscTaskType;
	}
}
