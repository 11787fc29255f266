/*
 * Lists the kinds of task, each with a numeric value, a short type code and a description, and
 * finds a kind from either the number or the code.
 */
package com.galtador.scadasoft.datatypes;

import java.util.HashMap;
import java.util.Map;

public enum TscTaskType {
	TSC_TASK_TYPE_EXEC	(0,	"EXEC",	"Execute a command in background"),
	TSC_TASK_TYPE_CMD	(1,	"CMD",	"Call CtlCmdServer::sendMCommand in the local environment"),
	TSC_TASK_TYPE_GRC	(2,	"GRC",	"Call CtlGrcServer::launchGrc in the local environment"),
	TSC_TASK_TYPE_EVT	(3,	"EVT",	"Send an event to a process in the local environment, the process will execute the function registered by AscServer::registerEventAscCallback");

	private final int value;
	private final String type;
	private final String description;
	private static final Map<Integer, TscTaskType> lookup = new HashMap<Integer, TscTaskType>();
	private static final Map<String, TscTaskType> lookupByType = new HashMap<String, TscTaskType>();
	static {
		for(TscTaskType taskType: TscTaskType.values()) {
			lookup.put(taskType.getValue(), taskType);
			lookupByType.put(taskType.getType(), taskType);
		}
	}

	private TscTaskType(int value, String type, String description) {
		this.value = value;
		this.type = type;
		this.description = description;
	}

	public String getType() { 
		return type; 
	}

	public String getDescription() { 
		return description; 
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for a value or code that no constant has, for example get(4) or get("XYZ").
	 */
	public static TscTaskType get(int value) { 
		return lookup.get(value); 
	}

	public static TscTaskType get(String type) { 
		return lookupByType.get(type); 
	}
}
