/*
 * Exposes the task scheduler as a set of named JSON requests. Each annotated do-method reads its
 * inputs from the request ObjectNode, forwards them to the shared ScsTscServicesProxy created in
 * doComponentInit, and turns the reply into a JSON object or into an error object built by the
 * inherited buildErrorObject. Every request method except doGetTaskTypesList first checks
 * isConnected and answers with c_SERVER_NOT_CONNECTED when the proxy is not connected, so the
 * proxy field must be set before any request is dispatched. Tasks can be created two ways: AddTask
 * passes a ready creation string through, while AddCompleteTask assembles the same
 * semicolon-separated string from separate fields via buildTaskCreationString. Integer replies
 * from addTask are mapped through the TSC_* codes, setters map a boolean reply, and getters copy
 * the value into one named field.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.TscTaskType;
import com.galtador.scadasoft.hvconnector.component.helpers.TscComponentHelper;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter.SCSJSONParamType;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsTscServicesProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component offers access to the whole set of services of a TscServer,
 * offering the interface allowing to manage the task scheduling and to launching
 */

public class TscComponent extends AbstractJSComponent {
	/**
	 * Written to only in the not-connected branches; failures caught from the proxy are returned
	 * to the caller as error objects but are not logged here.
	 */
	private static final Logger s_logger = LoggerFactory.getLogger(TscComponent.class);

	/**
	 * Reply codes of addTask: 0 yields a success object, -1 an unknown-server error, and -2 or any
	 * other value is handed to buildErrorMessage.
	 */
	private static final int TSC_CALL_SUCCESS = 0; // call succeeded
	private static final int TSC_CALL_ERROR = -1; // call error
	private static final int TSC_IS_DOWN = -2; // Server not accessible

	/**
	 * Shared by all request methods and null until doComponentInit runs; the isConnected call in
	 * each method sits outside its try block, so a request dispatched before init would fail with
	 * a NullPointerException instead of an error object.
	 */
	private ScsTscServicesProxy m_tscService = null;

	/**
	 * initialisation of the component, connection with TSC service is acquired
	 * here.
	 */
	@Override
	public void doComponentInit() {
		// The proxy is built from the remote environment held by the SCSConfManager singleton and
		// the service name "TscServer"; the connection state is only queried later, once per
		// request, through isConnected.
		m_tscService = new ScsTscServicesProxy(SCSConfManager.instance().getRemoteEnv(), "TscServer");
	}

	@Override
	public String getName() {
		return "TscComponent";
	}

	@Override
	public String getDescription() {
		return "Use this component to access all task scheduler services.";
	}

	// adds a task given as a complete creation string, in the form:
	// Task=<name>;<description>;<start date>;<end date>;<interval>;<filter>;<log flag>;<inhibited flag>;...
	// (see the description of the "task" parameter for examples of each task type)
	@SCSJSONRequest(value = "AddTask", inputParam = @SCSJSONParameter(value = "task", type = SCSJSONParamType.STRING, mandatory = true, description = "Add a task to the current task list -   / EXEC: 'Task=Exec_01;Exec Description;01/08/2017 23:00;18/11/2017 18:12;2;;0;1;/bin/ksh;ls'  /  CMD: Task=CMD_01;Cmd description;*;*;1;;1;0;##01##;1 1 1 :R:A:SITE_1:B001:R001:DO001:dioPos~0~1~0~0~1~  /  GRC: Task=GRC_01;Opens B001;*;*;0;* * * * * *;0;1;##02##;...  /  EVT: Task=Evt_01;opens;*;*;0;* * * * * *;0;1;##03##;evt..."), outputParam = @SCSJSONParameter(value = "return", type = SCSJSONParamType.STRING))
	public ObjectNode doAddTask(ObjectNode req, String sourceId) {
		// The task string is forwarded unchanged, so its field layout must already match the
		// creation format; sourceId travels with it to addTask. Worked outcomes: a reply of 0
		// gives {"return":0}, -1 gives an unknown-server error naming the task, -2 gives
		// "TscServer is down", and a reply such as 7 gives "Unknown error".
		ObjectNode response;

		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			response = buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		} else {
			// Any Throwable, whether raised while reading the task parameter or by the remote
			// call, becomes an unknown-server error carrying its message, so failures inside this
			// block reach the caller as an error object rather than as an exception.
			try { // call TscServer
				String task = getStringParam("task", req);
				int returnValue = m_tscService.addTask(task, sourceId);

				if (returnValue == TSC_CALL_SUCCESS) {
					response = JSComponentMgr.s_json_factory.objectNode();
					// The code is stored as a JSON number, so the only success body this branch
					// can produce is {"return":0}.
					response.put("return", returnValue);
				} else if (returnValue == TSC_CALL_ERROR) {
					response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Task " + task + " could not be added");
				} else { // IsDown
					// Reached for every reply other than 0 and -1, including -2.
					response = buildErrorMessage(returnValue);
				}
			} catch (Throwable t) {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doAddTask FAILURE: error when calling TscServer: " + t.getMessage());
			}
		}
		return response;
	}

	/**
	 * Turns an addTask reply that is neither success nor -1 into an error object. Both branches
	 * use c_SERVER_NOT_CONNECTED as the error code and differ only in text: -2 reads "TscServer is
	 * down", any other value, for example -5, reads "Unknown error".
	 */
	private ObjectNode buildErrorMessage(int errorValue) {
		ObjectNode response;
		if (errorValue == TSC_IS_DOWN) {
			response = buildErrorObject(c_SERVER_NOT_CONNECTED, "TscServer is down");
		} else {
			response = buildErrorObject(c_SERVER_NOT_CONNECTED, "Unknown error");
		}
		return response;
	}

	// add a task to the tasklist, built from its separate fields.
	//
	// taskName:	name for the task
	// description:	description of the task
	// startTime:	start date, in the form dd/mm/yyyy_hh:mm (or *)
	// endTime:		end date, in the form dd/mm/yyyy_hh:mm (or *)
	// interval:	interval in minutes between two scheduling
	// filter:		filter parameters, in the form dg dow moy dom h m, example: "* 2-3 * * * 0-5"
	// logFlag:		set to true if the launching should be logged
	// inhibited:	set to true if the task is inhibited
	// removeAtEnd:	set to remove the task once the end date has been reached
	// taskType:	EXEC, CMD (##01##), GRC (##02##) or EVT (##03##)
	// cmd:			valid only for the taskType EXEC: the shell script to run
	// arguments:	arguments for the command
	@SCSJSONRequest(value = "AddCompleteTask", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true, description = "Logical name of the defined task (up to 64 characters), necessary to remotely handle the task"), @SCSJSONParameter(value = "description", type = SCSJSONParamType.STRING, description = "Task description (may be empty, up to 128 characters). Blank characters are allowed"), @SCSJSONParameter(value = "startTime", type = SCSJSONParamType.STRING, mandatory = true, description = "Beginning of the valid interval, in the form dd/mm/yyyy_hh:mm (or *, i.e. from now)"), @SCSJSONParameter(value = "endTime", type = SCSJSONParamType.STRING, mandatory = true, description = "End of the valid interval, in the form dd/mm/yyyy_hh:mm (or *, i.e. always valid)"), @SCSJSONParameter(value = "interval", type = SCSJSONParamType.NUMBER, mandatory = true, description = "Interval in minutes between two launching, from 0 (i.e. no interval) to 527.040 (i.e. 366 days)"), @SCSJSONParameter(value = "filter", type = SCSJSONParamType.STRING, mandatory = true, description = "Filter expression: dg dow moy dom h m - eg: " + "\"* 2-3 * * * 0-5\", see documentation for format description"), @SCSJSONParameter(value = "logFlag", type = SCSJSONParamType.BOOLEAN, mandatory = true, description = "true if the launching has to be logged as an event; false otherwise"), @SCSJSONParameter(value = "inhibited", type = SCSJSONParamType.BOOLEAN, mandatory = true, description = "true if the launching is inhibited; false otherwise"), @SCSJSONParameter(value = "removeAtEnd", type = SCSJSONParamType.BOOLEAN, defaultValue="false", description = "true if the task should be removed when the end date is reached, false otherwise"), @SCSJSONParameter(value = "taskType", type = SCSJSONParamType.STRING, mandatory = true, description = "The taskType can be either: EXEC, CMD, GRC or EVT, see GetTaskTypesList for a complete description"), @SCSJSONParameter(value = "cmd", type = SCSJSONParamType.STRING, description = "In case of an EXEC taskType ONLY, ignored in other cases. A shell script to be triggered: relative or absolute path, up to 128 characters"), @SCSJSONParameter(value = "arguments", type = SCSJSONParamType.STRING, description = "In case of an EXEC taskType, a list of arguments to be passed to the shell script (may be empty, up to 128 characters). For other taskType, see documentation for a complete description")})
	public ObjectNode doAddCompleteTask(ObjectNode req, String sourceId) {
		// All twelve fields are read before the task type is checked, so if reading any of them
		// throws, the catch below reports it as an unknown-server error rather than a bad
		// parameter. cmd is read for every type but is written into the creation string only for
		// EXEC.
		ObjectNode response;

		// The connection is checked before any parameter is read, so a disconnected server is
		// reported even when the request itself is malformed.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			response = buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		} else {
			try { // call TscServer
				String taskName = getStringParam("taskName", req);
				String description = getStringParam("description", req);
				String startTime = getStringParam("startTime", req);
				String endTime = getStringParam("endTime", req);
				int interval = getIntParam("interval", req);
				String filter = getStringParam("filter", req);
				boolean logFlag = getBoolParam("logFlag", req);
				boolean inhibited = getBoolParam("inhibited", req);
				boolean removeAtEnd = getBoolParam("removeAtEnd", req);
				String taskType = getStringParam("taskType", req);
				String cmd = getStringParam("cmd", req);
				String arguments = getStringParam("arguments", req);

				// An unrecognised taskType yields null and short-circuits to c_BAD_PARAM_ERROR
				// without contacting the server; only a known type leads to an addTask call.
				TscTaskType tscTaskType = getTscTaskType(taskType);
				if (tscTaskType != null) {
					String taskCreationString = buildTaskCreationString(taskName, description, startTime, endTime, interval, filter, logFlag, inhibited, removeAtEnd, tscTaskType, cmd, arguments);
					// Goes through the same addTask call as AddTask, so the server receives the
					// same kind of creation string from both entry points. Reply codes are mapped
					// the same way, except that the -1 message quotes the whole built string
					// instead of a raw task parameter.
					int returnValue = m_tscService.addTask(taskCreationString, sourceId);
					if (returnValue == TSC_CALL_SUCCESS) {
						response = JSComponentMgr.s_json_factory.objectNode();
						response.put("return", returnValue);
					} else if (returnValue == TSC_CALL_ERROR) {
						response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doAddCompleteTask FAILURE: Task " + taskCreationString + " could not be added");
					} else {
						response = buildErrorMessage(returnValue);
					}
				} else {
					// The message echoes the rejected value, e.g. a taskType of FOO gives "unknown
					// task type: FOO".
					response = buildErrorObject(c_BAD_PARAM_ERROR, "TscComponent:doAddCompleteTask FAILURE: unknown task type: " + taskType);
				}
			} catch (Throwable t) {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doAddCompleteTask FAILURE: error when calling TscServer: " + t.getMessage());
			}
		}
		return response;
	}

	/**
	 * Builds the creation string field by field: "Task=" plus the name, then each further value
	 * prefixed with a semicolon. Booleans become 1 or 0 and the interval is written as a decimal
	 * number. Example: taskName T1, description d, startTime *, endTime *, interval 5, filter "* *
	 * * * * *", logFlag true, inhibited false, type CMD and arguments a give "Task=T1;d;*;*;5;* *
	 * * * * *;1;0;##01##;a".
	 */
	private static String buildTaskCreationString(String taskName, String description, String startTime, String endTime, int interval, String filter, boolean logFlag, boolean inhibited, boolean removeAtEnd, TscTaskType tscTaskType, String cmd, String arguments) {
		StringBuilder taskBuilder = new StringBuilder("Task=" + taskName);
		taskBuilder.append(";").append(description);
		taskBuilder.append(";").append(startTime);
		taskBuilder.append(";").append(endTime);
		taskBuilder.append(";").append(interval);
		taskBuilder.append(";").append(filter);
		// logFlag comes first, then inhibited, each as 1 or 0; for example, logFlag false with
		// inhibited true appends ";0;1".
		taskBuilder.append(";").append(logFlag ? 1 : 0);
		taskBuilder.append(";").append(inhibited ? 1 : 0);
		// The ninth field depends on the type: EXEC writes the caller's cmd, while CMD, GRC and
		// EVT each write their fixed marker instead of any command.
		switch (tscTaskType) {
			case TSC_TASK_TYPE_EXEC: {
				// For a TASK_EXEC, the command is the shell script to be run. For other
				// taskTypes, the command is the marker of the taskType itself.
				taskBuilder.append(";").append(cmd);
				break;
			}
			case TSC_TASK_TYPE_CMD: {
				taskBuilder.append(";").append("##01##");
				break;
			}
			case TSC_TASK_TYPE_GRC: {
				taskBuilder.append(";").append("##02##");
				break;
			}
			case TSC_TASK_TYPE_EVT: {
				taskBuilder.append(";").append("##03##");
				break;
			}
			// A constant not matched by a case above appends no ninth field, so the arguments
			// would follow the inhibited flag directly.
			default:
				// nothing to do
				break;
		}
		// The arguments are always the last field, whatever the type.
		taskBuilder.append(";").append(arguments);
		return taskBuilder.toString();
	}

	/**
	 * Walks TscTaskType.values() and compares each constant's getType() string with the request
	 * value, ignoring letter case; the first match is returned. A null or unmatched string leaves
	 * type null, which doAddCompleteTask treats as a bad parameter.
	 */
	private TscTaskType getTscTaskType(String taskTypeStr) {
		TscTaskType type = null;
		for (TscTaskType tscTaskType : TscTaskType.values()) {
			if (tscTaskType.getType().equalsIgnoreCase(taskTypeStr)) {
				type = tscTaskType;
				break;
			}
		}
		return type;
	}

	@SCSJSONRequest(value = "DisableTask", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true))
	public ObjectNode doDisableTask(ObjectNode req, String sourceId) {
		// Unlike the add methods, the integer reply is copied as-is into "return" without being
		// mapped through the TSC_* codes, so a caller can receive, for example, {"return":-1}
		// rather than an error object. sourceId is passed along with the task name.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int r = m_tscService.disableTask(taskName, sourceId);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("return", r);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doDisableTask FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "EnableTask", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true))
	public ObjectNode doEnableTask(ObjectNode req, String sourceId) {
		// Same path as doDisableTask: connection check, name lookup, and the raw integer reply
		// placed under "return".
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int r = m_tscService.enableTask(taskName, sourceId);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("return", r);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doEnableTask FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "IsEnabled", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "status", type = SCSJSONParamType.STRING))
	public ObjectNode doIsEnabled(ObjectNode req, String sourceId) {
		// A read-only query: sourceId is not forwarded, and the integer from isEnabled is placed
		// under "status" with no interpretation of its value.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int status = m_tscService.isEnabled(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("status", status);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doIsEnabled FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "RemoveTask", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true))
	public ObjectNode doRemoveTask(ObjectNode req, String sourceId) {
		// Same shape as the enable and disable requests; the removal result is returned unmapped
		// under "return", and sourceId accompanies the call.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int r = m_tscService.removeTask(taskName, sourceId);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("return", r);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doRemoveTask FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetArguments", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "arguments", type = SCSJSONParamType.STRING))
	public ObjectNode doGetArguments(ObjectNode req, String sourceId) {
		// Like the other getters, this passes only the task name to the proxy and copies the reply
		// into a single field named after the property. Jackson stores a null String as JSON null,
		// so a missing value gives {"arguments":null}.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String arguments = m_tscService.getArguments(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("arguments", arguments);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetArguments FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetCommand", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "command", type = SCSJSONParamType.STRING))
	public ObjectNode doGetCommand(ObjectNode req, String sourceId) {
		// Returns the stored command string under "command"; as with the other string getters, a
		// null reply becomes JSON null.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String command = m_tscService.getCommand(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("command", command);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetCommand FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetDates", inputParam = @SCSJSONParameter(value = "dgId", type = SCSJSONParamType.NUMBER, mandatory = true), outputParam = @SCSJSONParameter(value = "dates", type = SCSJSONParamType.ARRAY))
	public ObjectNode doGetDates(ObjectNode req, String sourceId) {
		// Reads the day-group id as an int and returns its dates as a JSON array of numbers, in
		// the order the proxy gives them. A null reply produces an empty array, so {"dates":[]}
		// stands for both an empty and an absent list; a reply of {100, 200} gives
		// {"dates":[100,200]}.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			int dayGroupId = getIntParam("dgId", req);
			long[] dates = m_tscService.getDates(dayGroupId);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode datesList = JSComponentMgr.s_json_factory.arrayNode();
			if (dates != null) {
				for (int i = 0; i < dates.length; i++)
					datesList.add(dates[i]);
			}
			resp.set("dates", datesList);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetDates FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetDayGroupNamesAndIds", outputParam = @SCSJSONParameter(value = "dayGroup", type = SCSJSONParamType.ARRAY))
	public ObjectNode doGetDayGroupNamesAndIds(ObjectNode req, String sourceId) {
		// Takes no input. The proxy reply holds two parallel arrays, and each index becomes one
		// object pairing a name with its id. The names array sets the loop length, so the id array
		// must be at least as long. A null reply yields an empty "dayGroup" array.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			ScsTscServicesProxy.ScsDayGroup dayGroup = m_tscService.getDayGroupNamesAndIds();

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode dayList = JSComponentMgr.s_json_factory.arrayNode();
			if (dayGroup != null) {
				ObjectNode n;
				// Example: names {"A","B"} with ids {3,4} produce
				// [{"names":"A","ids":3},{"names":"B","ids":4}].
				for (int i = 0; i < dayGroup.m_DayGroupNames.length; i++) {
					n = JSComponentMgr.s_json_factory.objectNode();
					n.put("names", dayGroup.m_DayGroupNames[i]);
					n.put("ids", dayGroup.m_DayGroupId[i]);
					dayList.add(n);
				}
			}
			resp.set("dayGroup", dayList);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetDayGroupNamesAndIds FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetDescription", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "description", type = SCSJSONParamType.STRING))
	public ObjectNode doGetDescription(ObjectNode req, String sourceId) {
		// Returns the task's description under "description"; no sourceId is needed for this read.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String description = m_tscService.getDescription(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("description", description);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetDescription FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetEndTime", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "endTime", type = SCSJSONParamType.NUMBER))
	public ObjectNode doGetEndTime(ObjectNode req, String sourceId) {
		// The end time comes back as a long and is stored as a JSON number; it is not converted to
		// the dd/mm/yyyy_hh:mm text accepted at creation.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			long endTime = m_tscService.getEndTime(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("endTime", endTime);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetEndTime FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetFilter", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "filter", type = SCSJSONParamType.STRING))
	public ObjectNode doGetFilter(ObjectNode req, String sourceId) {
		// Returns the filter expression as the server holds it, under "filter".
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String filter = m_tscService.getFilter(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("filter", filter);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetFilter FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetInterval", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "interval", type = SCSJSONParamType.NUMBER))
	public ObjectNode doGetInterval(ObjectNode req, String sourceId) {
		// The interval, in minutes according to the creation parameters, is returned as an int
		// under "interval".
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int interval = m_tscService.getInterval(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("interval", interval);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetInterval FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetLog", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "log", type = SCSJSONParamType.NUMBER))
	public ObjectNode doGetLog(ObjectNode req, String sourceId) {
		// The log setting is passed through as the server's int rather than converted to a
		// boolean, even though logFlag is a boolean at creation.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int log = m_tscService.getLog(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("log", log);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetLog FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetRemoveAtEnd", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "removeAtEnd", type = SCSJSONParamType.NUMBER))
	public ObjectNode doGetRemoveAtEnd(ObjectNode req, String sourceId) {
		// Same as GetLog: the int reply is passed through unchanged under "removeAtEnd".
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int removeAtEnd = m_tscService.getRemoveAtEnd(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("removeAtEnd", removeAtEnd);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetRemoveAtEnd FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetStartTime", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = @SCSJSONParameter(value = "startTime", type = SCSJSONParamType.NUMBER))
	public ObjectNode doGetStartTime(ObjectNode req, String sourceId) {
		// Counterpart of GetEndTime, returning the long start time as a JSON number under
		// "startTime".
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			long startTime = m_tscService.getStartTime(taskName);

			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			resp.put("startTime", startTime);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetStartTime FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetTaskNames", outputParam = @SCSJSONParameter(value = "taskNames", type = SCSJSONParamType.ARRAY))
	public ObjectNode doGetTaskNames(ObjectNode req, String sourceId) {
		// Lists every task name the proxy returns as a JSON string array, preserving its order; a
		// null reply gives an empty "taskNames" array.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String[] taskNames = m_tscService.getTaskNames();
			ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode taskList = JSComponentMgr.s_json_factory.arrayNode();
			if (taskNames != null) {
				for (int i = 0; i < taskNames.length; i++)
					taskList.add(taskNames[i]);
			}
			resp.set("taskNames", taskList);
			return resp;
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetTaskNames FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "GetTaskType", inputParam = @SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), outputParam = {@SCSJSONParameter(value = "taskType", type = SCSJSONParamType.NUMBER), @SCSJSONParameter(value = "taskTypeAbbreviation", type = SCSJSONParamType.STRING, description = "The task type abbreviation"), @SCSJSONParameter(value = "taskTypeDescription", type = SCSJSONParamType.STRING, description = "The task type description")})
	public ObjectNode doGetTaskType(ObjectNode req, String sourceId) {
		ObjectNode response;
		// Asks the server for the task's type and renders it through TscComponentHelper.toJSON,
		// the same serialiser GetTaskTypesList uses, so both requests describe a type in the same
		// shape. A null type is reported as an unknown-server error naming the task.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			response = buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		} else {
			try { // call TscServer
				String taskName = getStringParam("taskName", req);
				TscTaskType taskType = m_tscService.getTaskType(taskName);
				if (taskType != null) {
					response = TscComponentHelper.toJSON(taskType);
				} else {
					response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent FAILURE: Could not get tast type for task " + taskName);
				}
			} catch (Throwable t) {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doGetTaskType FAILURE: error when calling TscServer: " + t.getMessage());
			}
		}
		return response;
	}

	@SCSJSONRequest(value = "GetTaskTypesList", outputParam = @SCSJSONParameter(value = "taskTypes", type = SCSJSONParamType.ARRAY, description = "Available Task types list", mandatory = true))
	public ObjectNode doGetTaskTypesList(ObjectNode req, String sourceId) {
		// Answered locally from the TscTaskType enum, with no proxy call and no connection check,
		// so it answers even when TscServer is unreachable. The array follows the enum's
		// declaration order, as values() returns it.
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		ArrayNode taskTypesArray = response.putArray("taskTypes");
		for (TscTaskType tscTaskType : TscTaskType.values()) {
			taskTypesArray.add(TscComponentHelper.toJSON(tscTaskType));
		}
		return response;
	}

	// sets the arguments of a given task
	@SCSJSONRequest(value = "SetArguments", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "arguments", type = SCSJSONParamType.STRING, mandatory = true)})
	public ObjectNode doSetArguments(ObjectNode req, String sourceId) {
		// Setters report success with an empty JSON object. A false reply becomes an
		// unknown-server error with no further detail, while a thrown failure adds its message.
		// sourceId is forwarded together with the new value.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String arguments = getStringParam("arguments", req);
			boolean r = m_tscService.setArguments(taskName, arguments, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetArguments FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetArguments FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetTaskArguments", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "arguments", type = SCSJSONParamType.STRING, mandatory = true)})
	public ObjectNode doSetTaskArguments(ObjectNode req, String sourceId) {
		// Reads the same two parameters and makes the same setArguments call as SetArguments; only
		// the request name and the error text differ.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String arguments = getStringParam("arguments", req);
			boolean r = m_tscService.setArguments(taskName, arguments, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetTaskArguments FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetTaskArguments FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	// sets the command of a given task
	@SCSJSONRequest(value = "SetCommand", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "command", type = SCSJSONParamType.STRING, mandatory = true)})
	public ObjectNode doSetCommand(ObjectNode req, String sourceId) {
		// Replaces the stored command of the named task through setCommand and reports the outcome
		// with the usual empty-object or error reply.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String command = getStringParam("command", req);
			boolean r = m_tscService.setCommand(taskName, command, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetCommand FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetCommand FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetDates", inputParam = {@SCSJSONParameter(value = "dgId", type = SCSJSONParamType.NUMBER, mandatory = true), @SCSJSONParameter(value = "dates", type = SCSJSONParamType.ARRAY, mandatory = true)})
	public ObjectNode doSetDates(ObjectNode req, String sourceId) {
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			int dgId = getIntParam("dgId", req);
			long[] dates = getLongArrayParam("dates", req);
			// The dates array is passed together with its length as a separate count argument.
			// dates.length is read inside the try, so a null array from getLongArrayParam would
			// surface as an unknown-server error rather than reaching the proxy.
			boolean r = m_tscService.setDates(dgId, dates.length, dates, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetDates FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetDates FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetDescription", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "description", type = SCSJSONParamType.STRING, mandatory = true)})
	public ObjectNode doSetDescription(ObjectNode req, String sourceId) {
		// Replaces the task's description; an empty description string is passed on as given.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String description = getStringParam("description", req);
			boolean r = m_tscService.setDescription(taskName, description, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetDescription FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetDescription FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetEndTime", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "endTime", type = SCSJSONParamType.NUMBER, mandatory = true)})
	public ObjectNode doSetEndTime(ObjectNode req, String sourceId) {
		// The end time is read as a long number here, not as the dd/mm/yyyy_hh:mm text that
		// AddCompleteTask accepts.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			long endTime = getLongParam("endTime", req);
			boolean r = m_tscService.setEndTime(taskName, endTime, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetEndTime FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetEndTime FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetFilter", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "filter", type = SCSJSONParamType.STRING, mandatory = true)})
	public ObjectNode doSetFilter(ObjectNode req, String sourceId) {
		// Replaces the task's filter expression; the string is passed to setFilter without being
		// parsed here.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}

		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			String filter = getStringParam("filter", req);
			boolean r = m_tscService.setFilter(taskName, filter, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetFilter FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetFilter FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetInterval", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "interval", type = SCSJSONParamType.NUMBER, mandatory = true)})
	public ObjectNode doSetInterval(ObjectNode req, String sourceId) {
		// interval is read as an int and passed on directly; no range check is applied in this
		// method.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}
		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			int interval = getIntParam("interval", req);
			boolean r = m_tscService.setInterval(taskName, interval, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetInterval FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetInterval FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

	@SCSJSONRequest(value = "SetStartTime", inputParam = {@SCSJSONParameter(value = "taskName", type = SCSJSONParamType.STRING, mandatory = true), @SCSJSONParameter(value = "startTime", type = SCSJSONParamType.NUMBER, mandatory = true)})
	public ObjectNode doSetStartTime(ObjectNode req, String sourceId) {
		// Counterpart of SetEndTime: the start time is read as a long and sent with sourceId to
		// setStartTime.
		if (!m_tscService.isConnected()) { // notify the scs task planner that we're not connected
			s_logger.error("TscComponent FAILURE: no connection to TscServer");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "TscComponent FAILURE: no connection to TscServer");
		}
		try { // call TscServer
			String taskName = getStringParam("taskName", req);
			long startTime = getLongParam("startTime", req);
			boolean r = m_tscService.setStartTime(taskName, startTime, sourceId);
			if (r == true) {
				ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			} else { return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetStartTime FAILURE: error when calling TscServer"); }
		} catch (Throwable t) {
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "TscComponent:doSetStartTime FAILURE: error when calling TscServer: " + t.getMessage());
		}
	}

}
