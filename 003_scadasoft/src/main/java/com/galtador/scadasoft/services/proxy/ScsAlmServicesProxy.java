package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.jna.api.IJNAAlmServerApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allow to handle alarm service.
 */
public class ScsAlmServicesProxy extends ScsServicesProxy {
	
	private static final Logger s_logger = LoggerFactory.getLogger(ScsAlmServicesProxy.class);
	/**
	 * Stays null when the native library fails to load; every public method checks it before
	 * calling into native code.
	 */
	private static IJNAAlmServerApi s_almApi; 
	static {
		s_logger.info("load JNA API: IJNAAlmServerApi");
		try {
			// Failure is caught as Throwable, since an unsatisfied link is an Error rather than an
			// Exception, so the class still loads without the native API.
			s_almApi = Native.loadLibrary( ScsConnectorProxy.LIBRARY_NAME, IJNAAlmServerApi.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNAAlmServerApi : {}", e.getMessage());
		}
	}

	private int m_almServerHandle;
	
	/**
	 * C'tor.
	 * 
	 * @param envName
	 * @param srvName
	 */
	public ScsAlmServicesProxy(String envName, String srvName) {
		super(envName, srvName);
		// The connection handle comes from the base class API and is copied into
		// m_almServerHandle, which every alarm call below passes to the native side.
		m_srvHandle = s_api.JNA_ConnectToAlmServer(getEnvName(), getSrvName(), m_notificationCallback);
		m_almServerHandle =m_srvHandle;
	}

	/**
	 * This method must be call on alarm connection only.
	 * This method note the alarm Id with an acknowledge and update the database. 
	 * @param alarmId
	 * @param source
	 * 		a user name,
	 * @param comment
	 * 		a optional description.
	 * @param inUserId
	 * @return 0 if success otherwise a negative value.
	 */
	public synchronized int ackAlarm(String alarmId, String source, String comment, int inUserId){
		// Only a connected proxy with a loaded alarm API may acknowledge; any other case returns
		// -1 without calling native code.
		if (isConnected() && s_almApi !=null && alarmId != null) {
			s_logger.debug("acknowledge alarm Id '{}'", alarmId);
			// The numeric id is the text after the last '@', e.g. "X@42" gives 42; with no '@' the
			// whole string is parsed. A non-numeric tail throws NumberFormatException to the
			// caller.
			String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
			int []alarmIdList = new int[1];
			alarmIdList[0] = Integer.parseInt(sid);
			short idCount = 1;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret = s_almApi.JNA_AlmServer_AcknowledgeAlarm(m_almServerHandle, alarmIdList, idCount, source, inUserId);
			// Here any non-zero result counts as failure, unlike the shelve and notify methods,
			// which treat only negative values as failure.
			if (ret!=0)
				s_logger.error("acknowledge alarm '{}' from server '{}@{}' fail!", alarmId, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}

	/**
	 * This method must be call on alarm connection only.
	 * This method note the alarms Id with an acknowledge and update the database. 
	 * @param alarmIds
	 * @param source
	 * 		a user name,
	 * @param comment
	 * 		a optional description.
	 * @param inUserId
	 * @return 0 if success otherwise a negative value.
	 */
	public synchronized int ackAlarms(String[] alarmIds, String source, String comment, int inUserId){
		if (isConnected() && s_almApi !=null && alarmIds != null) {
			s_logger.debug("acknowledge list of alarms '"+ alarmIds + "'...");
			// Ids are parsed in array order, so a null element or an unparsable id aborts the
			// whole batch before anything is sent.
			int []alarmIdList = new int[alarmIds.length];
			for(int idx=0;idx<alarmIds.length; idx++){
				String alarmId = alarmIds[idx];
				String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
				alarmIdList[idx] = Integer.parseInt(sid);
			}
			// The count is cast to short, so more than 32767 ids would wrap and pass a wrong count
			// to the native call.
			short idCount = (short)alarmIdList.length;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret =0;
			ret = s_almApi.JNA_AlmServer_AcknowledgeAlarm(m_almServerHandle, alarmIdList, idCount, source,  inUserId );
			if (ret!=0)
				s_logger.error("acknowledge alarms '{}' from server '{}@{}' fail!",alarmIds, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}
	

	/**
	 * @param configFileName  the configuration file name,
	 * @param classId : the concern class identifier
	 * @param pointAlias : the internal point when the event occurs
	 * @param objectId: the object index
	 * @param extSourceId: the external alarm source cluster id
	 * @param isAlarm: TRUE on alarm start or event; FALSE otherwise,
	 * @param message: the alarm message, or null for only using configured template
	 * @return an identifier to match the notification and acknowledgement or a negative value
	 */
	public synchronized int notifyExternalAlarm(String configFileName, int classId,String pointAlias, int objectId, int extSourceId, boolean isAlarm, String message){
		// Guards on the alarm API but does not check isConnected, unlike the acknowledge and
		// shelve methods.
		if (s_almApi !=null ){
			s_logger.debug("notifyExternalAlarm configFileName:{} classId:{} pointAlias:'{}' objectId:{} extSourceId:{} isAlarm:{} message:'{}'",  configFileName, classId, pointAlias, objectId, extSourceId,isAlarm, message);
			// The boolean is passed to native code as 1 or 0. A non-negative result is the
			// identifier used to match the later acknowledgement.
			int ret = s_almApi.JNA_AlmServer_NotifyExternalAlarm( m_almServerHandle, configFileName, classId, pointAlias,objectId, extSourceId, (isAlarm ? 1 : 0), message );
			if (ret < 0)
				s_logger.error("notifyExternalEvent from server '{}@{}' fail!",  getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}
	
	/**
	 * @param configFileName  the configuration file name,
	 * @param classId : the concern class identifier
	 * @param pointAlias : the internal point when the event occurs
	 * @param objectId: the object index
	 * @param extSourceId: the external alarm source cluster id
	 * @param isAlarm: TRUE on alarm start or event; FALSE otherwise,
	 * @param message: the alarm message, or null for only using configured template
	 * @return an identifier to match the notification and acknowledgement or a negative value
	 */
	public synchronized int notifyExternalAlarmExt(String configFileName, int classId,String pointAlias, int objectId, int extSourceId, boolean isAlarm, String message,long equipmentDate, long acquisitionDate){
		if (s_almApi !=null ){
			s_logger.debug("notifyExternalAlarm configFileName:{} classId:{} pointAlias:'{}' objectId:{} extSourceId:{} isAlarm:{} message:'{}'",  configFileName, classId, pointAlias, objectId, extSourceId,isAlarm, message);
			// Same as notifyExternalAlarm, with equipment and acquisition dates passed through
			// unchanged.
			int ret = s_almApi.JNA_AlmServer_NotifyExternalAlarmExt( m_almServerHandle, configFileName, classId, pointAlias,objectId, extSourceId, (isAlarm ? 1 : 0), message,  equipmentDate,  acquisitionDate);
			if (ret < 0)
				s_logger.error("notifyExternalEvent from server '{}@{}' fail!",  getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}

	/**
	 * @param configFileName  the configuration file name,
	 * @param classId : the concern class identifier	
	 * @param pointAlias :the internal point when the event occurs
	 * @param objectId : the object index	
	 * @param extSourceId	: the external alarm source cluster id,
	 * @param message : the event message, or null for only using configured template
	 * @return an identifier to match the notification and acknowledgement or a negative value
	 */
	public synchronized int notifyExternalEvent(String configFileName, int classId, String pointAlias,int objectId, int extSourceId,String message){
		if (s_almApi !=null ){
			s_logger.debug("notifyExternalEvent configFileName:{} classId:{} pointAlias:'{}' objectId:{} extSourceId:{} message:'{}'",  configFileName, classId, pointAlias, objectId, extSourceId, message);		
			int ret = s_almApi.JNA_AlmServer_NotifyExternalEvent( m_almServerHandle,configFileName, classId, pointAlias, objectId, extSourceId, message );
			if (ret < 0)
				s_logger.error("notifyExternalEvent from server '{}@{}' fail!",  getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}	
	
	
	/**
	 * @param configFileName  the configuration file name,
	 * @param classId : the concern class identifier	
	 * @param pointAlias :the internal point when the event occurs
	 * @param objectId : the object index	
	 * @param extSourceId	: the external alarm source cluster id,
	 * @param message : the event message, or null for only using configured template
	 * @return an identifier to match the notification and acknowledgement or a negative value
	 */
	public synchronized int notifyExternalEventExt(String configFileName, int classId, String pointAlias,int objectId, int extSourceId,String message,long equipmentDate, long acquisitionDate){
		if (s_almApi !=null ){
			s_logger.debug("notifyExternalEvent configFileName:{} classId:{} pointAlias:'{}' objectId:{} extSourceId:{} message:'{}'",  configFileName, classId, pointAlias, objectId, extSourceId, message);		
			int ret = s_almApi.JNA_AlmServer_NotifyExternalEventExt( m_almServerHandle,configFileName, classId, pointAlias, objectId, extSourceId, message,  equipmentDate, acquisitionDate);
			if (ret < 0)
				s_logger.error("notifyExternalEventExt from server '{}@{}' fail!",  getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}	
	

	/**
	 * @param configFileName  the configuration file name,
	 * @param classId : the concern class identifier		
	 * @param isAlarm : , TRUE on alarm start; FALSE otherwise,
	 * @return the configured message format, or null on failure
	 */
	public synchronized String getMessageFormat(String configFileName, int classId, boolean isAlarm){
		if (s_almApi !=null ){
			s_logger.debug("getMessageFormat configFileName:{} classId:{} isAlarm:{}",  configFileName, classId, isAlarm);
			PointerByReference mem = new PointerByReference();		
			// On success the native side writes a pointer to the format string into mem; it is
			// read back as a Java string only when ret is not negative.
			int ret = s_almApi.JNA_AlmServer_GetMessageFormat( m_almServerHandle, configFileName, classId, (isAlarm ? 1 : 0), mem);
			if (ret >= 0 ) {
				return mem.getValue().getString(0);
			}
			else {
				s_logger.error("getMessageFormat from server '{}@{}' fail!",  getSrvName(), getEnvName());
			}
		}
		return null;
	}



	/**
	 * 
	 * @param alarmId
	 * @param source
	 *            user name.
	 * @param comment
	 *            optional description
	 * @param inUserId			
	 * @return - 1 if fail, a handle : internal shelve alarm identifier	
	 */	
	public synchronized int shelveAlarm(String alarmId, String source, String comment, int inUserId){
		if (isConnected() && s_almApi !=null && alarmId != null) {
			s_logger.debug("shelve alarm Id '{}'", alarmId);
			// Same id extraction as ackAlarm: digits after the last '@'.
			String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
			int []alarmIdList = new int[1];
			alarmIdList[0] = Integer.parseInt(sid);
			short idCount = 1;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret =0;
			// A non-negative result is the internal shelve identifier, not only 0, so success is
			// tested with ret >= 0.
			ret = s_almApi.JNA_AlmServer_ShelveAlarm(m_almServerHandle, alarmIdList, idCount, source,  inUserId );
			if (ret < 0)
				s_logger.error("shelve alarm '{}' from server '{}@{}' fail!", alarmId, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}

	/**
	 * 
	 * @param alarmIds
	 * @param source
	 *            user name.
	 * @param comment
	 *            optional description
	 * @param inUserId			
	 * @return - 1 if fail, a handle : internal shelve alarm identifier	
	 */	
	public synchronized int shelveAlarms(String[] alarmIds, String source, String comment, int inUserId){
		if (isConnected() && s_almApi !=null && alarmIds != null) {
			s_logger.debug("shelve list of alarms '"+ alarmIds + "'...");
			int []alarmIdList = new int[alarmIds.length];
			for(int idx=0;idx<alarmIds.length; idx++){
				String alarmId = alarmIds[idx];
				String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
				alarmIdList[idx] = Integer.parseInt(sid);
			}
			// Short cast as in ackAlarms; batches above 32767 ids wrap.
			short idCount = (short)alarmIdList.length;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret =0;
			ret = s_almApi.JNA_AlmServer_ShelveAlarm(m_almServerHandle, alarmIdList, idCount, source,  inUserId );
			if (ret < 0)
				s_logger.error("shelve alarms '{}' from server '{}@{}' fail!",alarmIds, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}		
	/**
	 * 
	 * @param alarmId
	 * @param source
	 *            user name.
	 * @param comment
	 *            optional description,
	 * @param inUserId			
	 * @return  0 if success
	 */	
	public synchronized int unshelveAlarm(String alarmId, String source, String comment, int inUserId){
		if (isConnected() && s_almApi !=null && alarmId != null) {
			s_logger.debug("unshelve alarm Id '{}'", alarmId);
			String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
			int []alarmIdList = new int[1];
			alarmIdList[0] = Integer.parseInt(sid);
			short idCount = 1;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret =0;
			// Only negative results are logged as failure.
			ret = s_almApi.JNA_AlmServer_UnshelveAlarm(m_almServerHandle, alarmIdList, idCount, source,  inUserId );
			if (ret < 0)
				s_logger.error("unshelve alarm '{}' from server '{}@{}' fail!", alarmId, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}

	
	/**
	 * 
	 * @param alarmIds
	 * @param source
	 *            user name.
	 * @param comment
	 *            optional description,
	 * @param inUserId			
	 * @return  0 if success
	 */	
	public synchronized int unshelveAlarms(String[] alarmIds, String source, String comment, int inUserId){
		if (isConnected() && s_almApi !=null && alarmIds != null) {
			s_logger.debug("unshelve list of alarms '"+ alarmIds + "'...");
			int []alarmIdList = new int[alarmIds.length];
			for(int idx=0;idx<alarmIds.length; idx++){
				String alarmId = alarmIds[idx];
				String sid = alarmId.substring(alarmId.lastIndexOf('@')+1);
				alarmIdList[idx] = Integer.parseInt(sid);
			}
			short idCount = (short)alarmIdList.length;
			if (comment!=null && comment.length()>0)
				source = source + "___" + comment;
			int ret =0;
			ret = s_almApi.JNA_AlmServer_UnshelveAlarm(m_almServerHandle, alarmIdList, idCount, source,  inUserId );
			if (ret < 0)
				s_logger.error("unshelve alarms '{}' from server '{}@{}' fail!",alarmIds, getSrvName(), getEnvName());
			return ret;
		}
		return -1;
	}	
	
}
