package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.jna.api.IJNARplReplayServerAPI;

import java.util.List;

import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Rpl Replay Services Proxy class is designed to easily use the JSCSAPI from Java program.<br>
 * To use it instead of the <b>ScsServicesProxy</b> you need to use "new ScsRplReplayServicesProxy(envName, srvName)"<br>
 */
public class ScsRplReplayServicesProxy extends ScsServicesProxy{
	
	//---------------------------------------------------------------------------------
    //                           PRIVATE FIELDS
    //---------------------------------------------------------------------------------
	private static final int DEFAULT_RESULT = -2 ;                                         	// default result if the JNA API is not loaded
	/**
	 * The replay library is loaded once per class, so every proxy instance shares the same API
	 * reference.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(ScsRplReplayServicesProxy.class);	// logger
	private static IJNARplReplayServerAPI jnaRplReplayServerAPI ;					    	// Java interface for JNA replay server API
	

    static { //static block
		
		// load jna object.
		LOGGER.info("load JNA API: IJNARplRecordServerAPI");
		// Only UnsatisfiedLinkError is caught: when the library is missing, the field stays null
		// and every call returns DEFAULT_RESULT instead of failing at class load.
		try {

			jnaRplReplayServerAPI = Native.loadLibrary(
					ScsConnectorProxy.LIBRARY_NAME, IJNARplReplayServerAPI.class);
		} catch (UnsatisfiedLinkError e) {
			LOGGER.error("cannot load IJNARplRecordServerAPI : {}", e.getMessage());
		}
	}
    
    /**
     * constructor
     * 
     * @param envName : environment name 
     * @param srvName : server name
     */
	public ScsRplReplayServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		LOGGER.info("Init ScsRplReplayServicesProxy environment[{}], server[{}]",envName, srvName);
		// The handle comes from the base API, not from the replay API, so it is set even when the
		// replay library failed to load.
		m_srvHandle= s_api.JNA_ConnectToSCSRplReplayServer(envName, srvName, m_notificationCallback);
	}

	/**************************************************************************************************************
	 *                                                 MEMBERS METHOD
	 **************************************************************************************************************/
	/**
	 * get rplReplayServer infos
	 * 
     * @param speed : in output, the speed of rplReplayServer in real-time mode 
     * 		(0: rplReplayServer is frozen, 1: rplReplayServer replay at real-time mode)
     * @param startDate : the starting date of the replay
     * @param currentState: the current state of the replay (1:Running, 2:Frozen, 4:Stopped, 8:Terminated)
     * @param userInfo: the user info of the replay
     * @param fullSnapshotFilesInfos: the Full Snapshot Files Infos kept in replayServer
     * @param incrementalSnapshotFilesInfos: the Incremental Snapshot Files Infos kept in replayServer
     * @return status (0 : success, -1 : reading problem, -2 : rplReplayServer not created, -100 : invalid input parameters)
     */
	public synchronized int getInfos( Holder<Float> speed, Holder<Long> startDate, Holder<Long> currentState, Holder<String> userInfo,
										List<SnapshotFileInfo> fullSnapshotFilesInfos, List<SnapshotFileInfo> incrementalSnapshotFilesInfos ){
		// Stays -2 when the replay API is missing, so callers see "rplReplayServer not created".
		int result = DEFAULT_RESULT;

		// Every holder and list must be non-null because results are written into them; this check
		// runs before the API check, so -100 wins over -2.
		if (speed == null || startDate == null || currentState == null || userInfo == null || fullSnapshotFilesInfos == null
				|| incrementalSnapshotFilesInfos == null) { // test parameters

			LOGGER.error("invalid input parameters");
			return -100;
		}

		// When the API is null nothing is allocated, so nothing needs releasing and -2 is
		// returned.
		if (jnaRplReplayServerAPI != null) { //test JNA API

			// The list and date references start as Pointer.NULL with zero counts, so the release
			// calls below receive null and zero when the native call fills nothing.
			FloatByReference refSpeed = new FloatByReference(0.0f); 
			NativeLongByReference refStartDate= new NativeLongByReference();
			NativeLongByReference refCurrentState= new NativeLongByReference();
			PointerByReference refUserInfo= new PointerByReference();
			IntByReference refFullSnapshotFilesCount = new IntByReference(0);
			PointerByReference refFullSnapshotFilesList = new PointerByReference(Pointer.NULL);
			PointerByReference refFullSnapshotFilesDates = new PointerByReference(Pointer.NULL);
			IntByReference refIncrementalSnapshotFilesCount = new IntByReference(0);
			PointerByReference refIncrementalSnapshotFilesList = new PointerByReference(Pointer.NULL);
			PointerByReference refIncrementalSnapshotFilesDates = new PointerByReference(Pointer.NULL);
			
			// The native side allocates the user info string, the name arrays and the date arrays;
			// ownership passes to this method, which must release them.
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_getInfos(m_srvHandle, refSpeed, refStartDate, refCurrentState, refUserInfo,
										 refFullSnapshotFilesList, refFullSnapshotFilesCount, refFullSnapshotFilesDates,
										 refIncrementalSnapshotFilesList, refIncrementalSnapshotFilesCount, refIncrementalSnapshotFilesDates);

			// Outputs are copied only on success; on failure the holders and lists keep their
			// previous contents.
			if (result == 0) { // no error.
				speed.value = refSpeed.getValue();
				startDate.value = refStartDate.getValue().longValue();
				userInfo.value = refUserInfo.getValue().getString(0);
				currentState.value = refCurrentState.getValue().longValue();

				// mapping file names list
				int fullSnapshotFilesNumber = refFullSnapshotFilesCount.getValue();
				// Names and dates are parallel arrays of the same count, and index i of one
				// matches index i of the other.
				String[] fullSnapFileNames = refFullSnapshotFilesList.getValue().getStringArray(0, fullSnapshotFilesNumber);
				// Dates are read as 64-bit values, matching the long-long array release below.
				long[] fullSnapFileDates = refFullSnapshotFilesDates.getValue().getLongArray(0, fullSnapshotFilesNumber);
				for (int fileIndex = 0; fileIndex < fullSnapshotFilesNumber; fileIndex++) {
					String fullSnapFileName = fullSnapFileNames[fileIndex];
					long fullSnapFileDate = fullSnapFileDates[fileIndex];
					// Entries are appended, so lists that are not empty on entry keep their old
					// elements ahead of the new ones.
					fullSnapshotFilesInfos.add(new SnapshotFileInfo(fullSnapFileName, fullSnapFileDate));
				}
				int incrementalSnapshotFilesNumber = refIncrementalSnapshotFilesCount.getValue();
				String[] incrementalSnapFileNames = refIncrementalSnapshotFilesList.getValue().getStringArray(0, incrementalSnapshotFilesNumber);
				long[] incrementalSnapFileDates = refIncrementalSnapshotFilesDates.getValue().getLongArray(0, incrementalSnapshotFilesNumber);
				for (int fileIndex = 0; fileIndex < incrementalSnapshotFilesNumber; fileIndex++) {
					String incrementalSnapFileName = incrementalSnapFileNames[fileIndex];
					long incrementalSnapFileDate = incrementalSnapFileDates[fileIndex];
					incrementalSnapshotFilesInfos
							.add(new SnapshotFileInfo(incrementalSnapFileName, incrementalSnapFileDate));
				}
			}
			// release native memory
			s_api.JNA_MemoryReleaseStringArray(refFullSnapshotFilesList.getValue(), refFullSnapshotFilesCount.getValue());
			// The release calls run on both success and failure, so nothing leaks when the native
			// call fails after allocating.
			s_api.JNA_MemoryReleaseStringArray(refIncrementalSnapshotFilesList.getValue(), refIncrementalSnapshotFilesCount.getValue());
			s_api.JNA_MemoryReleaseLongLongArray(refFullSnapshotFilesDates.getValue());
			s_api.JNA_MemoryReleaseLongLongArray(refIncrementalSnapshotFilesDates.getValue());
			// Released last, after getString(0) has already copied the user info into a Java
			// string.
			s_api.JNA_MemoryReleaseString(refUserInfo.getValue());
		}

		return result;
	}
	
	/**
	 * Launch the replay server
     * @param speed the new replay speed. It represent the speed of rplReplayServer  in real-time mode :
     *  	- 0 : rplReplayServer is frozen
     *  	- 1 : rplReplayServer replay at real-time mode
     *  	- X : rplReplayServer replay X times faster > 1 > 0
	 *      - -1 thru -x : step back in time
	 *
     * @return status (0 : success, -1 : init problem, -2 : rplReplayServer not created, 11 : illegal action, 6 illegal TimeStep)
	 */
	public synchronized int start(float speed) {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			// Speed is passed through unchecked; the server rejects bad values with status 6 or
			// 11.
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_start(m_srvHandle, speed);
		}
		return result;
	}
	
	/**
     * stop the instance of the rplReplayServer
     * @return status (0 : success, -2 : rplReplayServer not created)
	 */
	public synchronized int stop() {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_stop(m_srvHandle);
		}
		return result;
	}
	
	/**
     * Freeze the instance of the rplReplayServer
     * @return status (0 : success, -2 : rplReplayServer not created)
	 */
	public synchronized int freeze() {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_freeze(m_srvHandle);
		}
		return result;
	}
	
	/**
     * unFreeze the instance of the rplReplayServer
     * @return status (0 : success, -2 : rplReplayServer not created)
	 */
	public synchronized int unFreeze() {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_unFreeze(m_srvHandle);
		}
		return result;
	}
	
	/**
	 * Send the step to the instance of the rplReplayServer 
	 * 
     * @param stepTime : This parameter allow to advance the state
     *  	of the environment of the specified time in seconds 
     * @return status (0 : success, -2 : rplReplayServer not created, 11 : illegal action)
	 */
	public synchronized int step(int stepTime) {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			// The native side expects an unsigned int, so a negative stepTime is reinterpreted
			// rather than rejected here.
			IJNARplReplayServerAPI.UnsignedInt unsignedInt = new IJNARplReplayServerAPI.UnsignedInt();
			unsignedInt.setValue(stepTime);
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_step(m_srvHandle, unsignedInt);
		}
		return result;
	}
	
	/**
	 * Init the instance of the rplReplayServer
	 *
	 * @param date date to start replaying
	 * @param sessionInfo session information passed to the replay server
     * @return status (0 : success, -2 : rplReplayServer not created, 3 : illegal initString)
	 */
	public synchronized int init(long date, String sessionInfo) {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			// NativeLong is platform width; on a platform with a 32-bit long, dates beyond that
			// range do not survive the conversion.
			NativeLong nativeLong = new NativeLong(date);
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_init(m_srvHandle, nativeLong, sessionInfo);
		}
		return result;
	}
	
	/**
	 * This function allows to make a kind of snapshot of the status of the
	 * training environment in the replay server to create a trainingSnapshot and	to restore
	 * control points to the previous state.
	 * We must be in replay mode and frozen to perform a snapshot training and to restore.
	 * 
	 *  
     * @param snapshotFilePath the full path name representing the snapshot file
     *            if null value then it is an incremental snapshot training
     *            else a training snapshot with the full path name
     * 
     * @return status (0 : success, -2 : rplReplayServer not created, 11 : illegal action, 1 : write error, 2 : file creation failed  )
	 */
	public synchronized int snapshotTraining(String snapshotFilePath) {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			// A null path is passed straight through and selects an incremental snapshot.
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_snapshotTraining(m_srvHandle, snapshotFilePath);
		}
		return result;
	}
	
	/**
	 * Set The current date
	 *  
     * @param date : new time
     * @return status (0 : success, -2 : rplReplayServer not created, 11 : illegal action, 3 : converting function failed, 12: no time to return in the past)
	 */
	public synchronized int setTime(long date) {
		int result = DEFAULT_RESULT;
		if(jnaRplReplayServerAPI != null) { //test JNA API
			// Same NativeLong width limit as init.
			NativeLong nativeLong = new NativeLong(date);
			result = jnaRplReplayServerAPI.JNA_RplReplayServer_setTime(m_srvHandle, nativeLong);
		}
		return result;
	}
}
