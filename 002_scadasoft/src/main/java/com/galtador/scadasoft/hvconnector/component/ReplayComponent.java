/*
 * Exposes replay control of a remote replay server as named JSON requests (Init, Start, Step,
 * Stop, Freeze, UnFreeze, SetTime, GetInfo, SnapshotTraining), each declared with an
 * @SCSJSONRequest annotation. doComponentInit builds one ScsRplReplayServicesProxy from system
 * properties, and every handler shares it. Each handler follows one pattern: read parameters from
 * the request, call one proxy method, and treat a return of 0 as success. Success gives a reply
 * holding "errorCode": 0; a non-zero return gives an error object built through the logging
 * buildErrorObject override. A proxy that is still null gives the not-connected error instead.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsRplReplayServicesProxy;
import com.galtador.scadasoft.services.proxy.SnapshotFileInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The REPLAY_*_API constants are the request names used in the annotations, so renaming one
 * changes the request name that clients must send.
 */
public class ReplayComponent extends AbstractJSComponent {
	private final static String REPLAY_INIT_API = "Init";
	private final static String REPLAY_START_API = "Start";
	private final static String REPLAY_STEP_API = "Step";
	private final static String REPLAY_STOP_API = "Stop";
	private final static String REPLAY_FREEZE_API = "Freeze";
	private final static String REPLAY_UNFREEZE_API = "UnFreeze";
	private final static String REPLAY_SET_TIME_API = "SetTime";
	private final static String REPLAY_GET_INFO_API = "GetInfo";
	private final static String REPLAY_SNAPSHOT_TRAINING_API = "SnapshotTraining";

	/**
	 * REPLAY_STEP_PARAM and REPLAY_TIME_PARAM are both "value", so Step and SetTime read the same
	 * JSON key: a step length in milliseconds for Step, and an absolute time in milliseconds for
	 * SetTime.
	 */
	private final static String REPLAY_SPEED_PARAM = "speed";
	private final static String REPLAY_STEP_PARAM = "value";
	private final static String REPLAY_START_DATE_PARAM = "startDate";
	private final static String REPLAY_USER_INFO_PARAM = "userInfo";
	private final static String REPLAY_TIME_PARAM = "value";
	private final static String TRAINING_SNAPSHOT_FILE_PATH_PARAM = "snapshotFilePath";

	/**
	 * Output keys for GetInfo; "speed", "startDate" and "userInfo" are written as literals in
	 * doGetInfos rather than through the input-parameter constants.
	 */
	private final static String REPLAY_STATE_PARAM = "currentState";
	private final static String REPLAY_FULL_SNAPSHOTS_PARAM = "fullSnapshots";
	private final static String REPLAY_INCREMENTAL_SNAPSHOTS_PARAM = "incrementalSnapshots";
	private final static String SERVER_NOT_CONNECTED_ERROR_MSG = "RplReplayServer not connected";

	private final static Logger LOGGER = LoggerFactory.getLogger(ReplayComponent.class);

	/**
	 * Shared by every handler; it stays null until doComponentInit assigns it, and each handler
	 * checks it before use.
	 */
	private ScsRplReplayServicesProxy rplReplayServicesProxy_;

	protected void doComponentInit() {
		// Both values fall back to fixed defaults when the system property is absent, so the proxy
		// is always given non-null names.
		String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
		String replayServer = System.getProperty("scadasoft.server.replay", "RplReplayMgr");

		rplReplayServicesProxy_ = new ScsRplReplayServicesProxy(remoteEnv, replayServer);
	}

	@SCSJSONRequest(value = REPLAY_START_API, description = "Start a replay", inputParam = @SCSJSONParameter(value = REPLAY_SPEED_PARAM, type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "Replay speed value", defaultValue = "1"))
	public ObjectNode doStartReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			float speed = getFloatParam(REPLAY_SPEED_PARAM, req);
			LOGGER.debug("Start replay @ speed = {}", speed);
			// The proxy reports success as 0; any other value is turned into
			// c_UNKNOWN_SERVER_ERROR, and the server's own code is dropped.
			if (rplReplayServicesProxy_.start(speed) == 0) {
				response.put("errorCode", 0);
			} else {
				// The error object replaces the empty success node, so a failed call never carries
				// "errorCode": 0.
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not start replay @ speed = " + speed);
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_STEP_API, description = "Replay step", inputParam = @SCSJSONParameter(value = REPLAY_STEP_PARAM, type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "Replay step value in milliseconds", mandatory = true))
	public ObjectNode doStepReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			int step = getIntParam(REPLAY_STEP_PARAM, req);
			LOGGER.debug("Replay step = {}", step);
			if (rplReplayServicesProxy_.step(step) == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not replay step = " + step);
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_STOP_API, description = "Stop replay")
	public ObjectNode doStopReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			LOGGER.debug("Stop replay");
			if (rplReplayServicesProxy_.stop() == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not stop replay");
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_FREEZE_API, description = "Freeze replay")
	public ObjectNode doFreezeReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			LOGGER.debug("Freeze replay");
			if (rplReplayServicesProxy_.freeze() == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not freeze replay");
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_UNFREEZE_API, description = "UnFreeze replay")
	public ObjectNode doUnfreezeReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			LOGGER.debug("UnFreeze replay");
			if (rplReplayServicesProxy_.unFreeze() == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not unfreeze replay");
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_SET_TIME_API, description = "Set replay start time", inputParam = @SCSJSONParameter(value = REPLAY_TIME_PARAM, type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "Replay date", mandatory = true))
	public ObjectNode doSetTime(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			// time as a long in milliseconds since 01/01/1970 @ 00:00:00.000 UTC
			long dateLong = getLongParam(REPLAY_TIME_PARAM, req);
			// The Date is built only for the debug log and the error message.
			Date date = new Date(dateLong);

			LOGGER.debug("Replay time = {}", date);

			if (rplReplayServicesProxy_.setTime(dateLong) == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not set time to " + date);
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_INIT_API, description = "Initialize a replay", inputParam = { @SCSJSONParameter(value = REPLAY_START_DATE_PARAM, type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "Replay start date", mandatory = true),
			@SCSJSONParameter(value = REPLAY_USER_INFO_PARAM, type = SCSJSONParameter.SCSJSONParamType.STRING, description = "User information") })
	public ObjectNode doInitReplay(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			// date as a long in seconds since epoch
			long dateLong = getLongParam(REPLAY_START_DATE_PARAM, req);
			String userInfo = getStringParam(REPLAY_USER_INFO_PARAM, req);
			// Seconds are scaled to milliseconds only for display; for example, 1700000000 becomes
			// new Date(1700000000000).
			Date date = new Date(dateLong * 1000);

			LOGGER.debug("Init replay @ {}, userInfo[{}]", date, userInfo);

			// The proxy receives the raw seconds value, not the scaled one.
			if (rplReplayServicesProxy_.init(dateLong, userInfo) == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not start replay with date " + date + " (" + dateLong + " seconds since epoch)");
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_SNAPSHOT_TRAINING_API, description = "Do a training snapshot", inputParam = @SCSJSONParameter(value = TRAINING_SNAPSHOT_FILE_PATH_PARAM, type = SCSJSONParameter.SCSJSONParamType.STRING, description = "Training snapshot file path", mandatory = true))
	public ObjectNode doSnapshotTraining(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			String snapshotFilePath = getStringParam(TRAINING_SNAPSHOT_FILE_PATH_PARAM, req);
			LOGGER.debug("Snapshot training @ {}", snapshotFilePath);
			if (rplReplayServicesProxy_.snapshotTraining(snapshotFilePath) == 0) {
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not snapshot training @ " + snapshotFilePath);
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	@SCSJSONRequest(value = REPLAY_GET_INFO_API, description = "Current replay informations", outputParam = { @SCSJSONParameter(value = "speed", type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "the current replay speed"),
			@SCSJSONParameter(value = "startDate", type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "the current replay start date"),
			@SCSJSONParameter(value = REPLAY_STATE_PARAM, type = SCSJSONParameter.SCSJSONParamType.NUMBER, description = "the replay current state"),
			@SCSJSONParameter(value = "userInfo", type = SCSJSONParameter.SCSJSONParamType.STRING, description = "the current replay user infos"),
			@SCSJSONParameter(value = REPLAY_FULL_SNAPSHOTS_PARAM, type = SCSJSONParameter.SCSJSONParamType.ARRAY, description = "the list of full snapshots"),
			@SCSJSONParameter(value = REPLAY_INCREMENTAL_SNAPSHOTS_PARAM, type = SCSJSONParameter.SCSJSONParamType.ARRAY, description = "the list of incremental snapshots") })
	public ObjectNode doGetInfos(ObjectNode req, String sourceId) {
		ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
		if (rplReplayServicesProxy_ != null) {
			// Holders and lists act as out-parameters that getInfos fills; their values are read
			// only after a 0 return.
			Holder<Float> speed = new Holder<Float>();
			Holder<Long> startDate = new Holder<Long>();
			Holder<Long> currentState = new Holder<Long>();
			Holder<String> userInfo = new Holder<String>();
			List<SnapshotFileInfo> fullSnapshotFilesInfos = new ArrayList<SnapshotFileInfo>();
			List<SnapshotFileInfo> incrementalSnapshotFilesInfos = new ArrayList<SnapshotFileInfo>();

			if (rplReplayServicesProxy_.getInfos(speed, startDate, currentState, userInfo, fullSnapshotFilesInfos, incrementalSnapshotFilesInfos) == 0) {
				response.put("speed", speed.value);
				response.put("startDate", startDate.value);
				response.put(REPLAY_STATE_PARAM, currentState.value);
				response.put("userInfo", userInfo.value);
				// Each array is sized to its list, and each SnapshotFileInfo becomes a {fileName,
				// fileDate} object through ScsJSONUtil.toJsonNode.
				ArrayNode fullSnapArray = JSComponentMgr.s_json_factory.arrayNode(fullSnapshotFilesInfos.size());
				for (SnapshotFileInfo info : fullSnapshotFilesInfos) {
					fullSnapArray.add(ScsJSONUtil.toJsonNode(info));
				}
				ArrayNode incrementalSnapArray = JSComponentMgr.s_json_factory.arrayNode(incrementalSnapshotFilesInfos.size());
				for (SnapshotFileInfo info : incrementalSnapshotFilesInfos) {
					incrementalSnapArray.add(ScsJSONUtil.toJsonNode(info));
				}

				// The arrays are attached with set, because they are nodes rather than scalars.
				response.set(REPLAY_FULL_SNAPSHOTS_PARAM, fullSnapArray);
				response.set(REPLAY_INCREMENTAL_SNAPSHOTS_PARAM, incrementalSnapArray);
				response.put("errorCode", 0);
			} else {
				response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not get replay information");
			}
		} else {
			response = createAndLogNotConnectedMessage();
		}
		return response;
	}

	private ObjectNode createAndLogNotConnectedMessage() {
		// Uses c_SERVER_NOT_CONNECTED rather than c_UNKNOWN_SERVER_ERROR, so clients can tell a
		// missing proxy apart from a failed server call.
		ObjectNode errorResponse = buildErrorObject(c_SERVER_NOT_CONNECTED, SERVER_NOT_CONNECTED_ERROR_MSG);
		LOGGER.error(SERVER_NOT_CONNECTED_ERROR_MSG);
		return errorResponse;
	}

	@Override
	public ObjectNode buildErrorObject(int errCode, String msg) {
		LOGGER.error(msg);
		return super.buildErrorObject(errCode, msg);
	}

	public String getName() {
		return "ReplayComponent";
	}

	public String getDescription() {
		return "SCS Replay API";
	}
}
