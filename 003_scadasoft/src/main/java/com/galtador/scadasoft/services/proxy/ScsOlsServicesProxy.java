package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.datatypes.client.ScsStringData;
import com.galtador.scadasoft.datatypes.client.ScsTimeData;
import com.galtador.scadasoft.jna.api.IJNAOlsServerApi;
import com.galtador.scadasoft.jna.api.SCSTimeField;
import com.galtador.scadasoft.services.listeners.IOlsEventsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client services specific to OLS servers.
 * 
 */
public class ScsOlsServicesProxy extends ScsServicesProxy implements IJNAOlsServerApi.OLSNotification {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsOlsServicesProxy.class);

	static {
		s_logger.info("load JNA API: IJNAOlsServerApi");
		try {
			// If loading fails, s_olsApi stays null and every OLS method returns -1, null or
			// nothing at once.
			s_olsApi = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNAOlsServerApi.class);
		} catch (Throwable e) {
			s_logger.error("cannot load IJNAConnectorApi : {}", e.getMessage());
		}
	}

	/**
	 * Pre-bind of the OLS API (C++) with JNA/JNI technology
	 */
	private static IJNAOlsServerApi	s_olsApi;

	public ScsOlsServicesProxy(String envName, String srvName) {
		super(envName, srvName);

		// connect the proxy.
		m_srvHandle = s_api.JNA_ConnectToOlsServer(getEnvName(), getSrvName(), this.m_notificationCallback);
		// OLS calls use the same handle that the connection returned.
		m_olsHandle = m_srvHandle;
		// Registers how native threads that call back into this object are initialized.
		Native.setCallbackThreadInitializer(this, ScsConnectorProxy.instance().getJNANotifThreadConf());
	}
	
	private static class NotifInfo{
		String m_listName;
		IOlsEventsListener	m_listener;
		
		public NotifInfo(String lname, IOlsEventsListener lstner){
			m_listName = lname;
			m_listener = lstner;
		}
	}
	private Map<Integer, NotifInfo>				m_notifMapping = new HashMap<Integer, NotifInfo>();
	private int									m_olsHandle;
	private Object								m_lock = new Object();
	private String								m_listName = null;
	private List<ScsFieldMap>					m_readData = null;


	/**
	 * Subscription to the OLS list
	 * @param listName list name on the server 
	 * @param fieldList field names of this list
	 * @param filter filter to restrict list entry (not used if null, ex: "PV > 20")
	 * @param listener listener that received OLS updates.
     * @return subscription id or -1 if an error occur.
	 */
	public int subscribeOlsList(String listName, List<String> fieldList, String filter, IOlsEventsListener listener) {
		if (!isConnected() || s_olsApi == null) {
			return -1;
		}
		s_logger.debug("subscription to the list '{}' with filter'{}'", listName, filter);
		int nbfields = 0;
		String[] fieldArray=null;
		// A null fieldList is passed as a null array with count 0.
		if (fieldList != null) {
			nbfields = fieldList.size();
			fieldArray = new String[nbfields];
			int idx=0;
			for (idx=0; idx < nbfields; idx++) {
				fieldArray[idx] = fieldList.get(idx);
			}
		}

		int ret = 0;
		
		synchronized (m_lock) {
			// The mapping is added while m_lock is still held. A callback for the new id on
			// another thread blocks at its own synchronized block until the entry exists, so it is
			// not dropped as unknown.
			ret = s_olsApi.JNA_OlsServer_Subscribe(m_olsHandle, listName, fieldArray, nbfields, filter, this);
			if (ret == -1) {
				s_logger.error("subscription to the list '{}' on server '{}@{}' failed.", listName, getSrvName(), getEnvName());
			}
			else
				m_notifMapping.put(ret, new NotifInfo(listName, listener));
		}
		return ret;
	}

	/**
	 * Unsubscription to the OLS list
	 * @param subscriptionId subscription Id
	 */
	public void unsubscribeOlsList(int subscriptionId) {
		if (s_olsApi == null) {
			return;
		}
		s_logger.debug("unsubscribe for id {}...", subscriptionId);
		synchronized (m_lock) {
			// The mapping is removed before the native unsubscribe, so callbacks that arrive in
			// between are ignored by olsUpdateCallback.
			m_notifMapping.remove(subscriptionId);
		}
		int ret = s_olsApi.JNA_OlsServer_Unsubscribe(m_olsHandle, subscriptionId);
		if (ret == -1) {
			s_logger.error("unsubscription from server '{}@{}' fail!", getSrvName(), getEnvName());
		}
	}

	/**
	 * read an OLS list
	 * @param listName list name on the server 
	 * @param fieldList field names of this list
	 * @param filter filter to restrict list entry (not used if null, ex: "PV > 20")
     * @return list of fieldmap. Return null in error.
	 */
	public List<ScsFieldMap> readOlsList(String listName, List<String> fieldList, String filter) {
		if (!isConnected() || s_olsApi == null) {
			return null;
		}
		s_logger.debug("read the OLS list '{}' with filter'{}'", listName, filter);
		int nbfields = 0;
		String[] fieldArray=null;
		// An empty fieldList is treated like null: a null array with count 0.
		if (fieldList != null && fieldList.size()>0) {
			nbfields = fieldList.size();
			fieldArray = new String[nbfields];
			int idx=0;
			for (idx=0; idx < nbfields; idx++) {
				fieldArray[idx] = fieldList.get(idx);
			}
		}

		int ret = 0;

		synchronized (m_lock) {
			// m_readData is set only by olsUpdateCallback with subId -1, which takes its list name
			// from m_listName. Both are reset here, so the value returned is whatever that
			// callback stored before Read returned, or null if it never ran.
			m_readData = null;
			m_listName = listName;
			ret = s_olsApi.JNA_OlsServer_Read(m_olsHandle, listName, fieldArray, nbfields, filter, this);
			if (ret == -1) {
				s_logger.error("read the OLS list '{}' on server '{}@{}' failed.", listName, getSrvName(), getEnvName());
				return null;
			}
			else
				return m_readData;
		}
	}
	
	/**
	 * delete entries of an OLS list.
	 * @param listName list name on the server 
	 * @param keyList Id of the entries to delete.
	 */
	public int deleteEntries(String listName, List<String> keyList){
		if (!isConnected() || s_olsApi == null) {
			return -1;
		}
		s_logger.debug("deleteEntries in OLS list '{}' nb key '{}'", listName, keyList.size());
		int ret = 0;
		if (keyList.size() == 0)
			return 0;
		
		ArrayList<Integer> keys = new ArrayList<Integer>();
		int	i;
		for (i=0; i<keyList.size(); i++) {
			// When there is no '@', lastIndexOf gives -1 and the whole string is parsed. A key
			// that does not parse is logged and skipped, so fewer keys, possibly none, reach the
			// native call.
			String skey = (keyList.get(i)).substring(keyList.get(i).lastIndexOf('@')+1);
			
			int v;
			try {
				v = Integer.parseInt(skey);
				keys.add(v);
			}
			catch (NumberFormatException e) {
				s_logger.error("deleteEntries cannot parse key '{}' as a number", skey);
			}
		}
		
		int[] keyArray = new int[keys.size()];
		for (i=0; i<keys.size(); i++) {
			keyArray[i] = keys.get(i);
		}

		ret = s_olsApi.JNA_OlsServer_DeleteEntries(m_olsHandle, listName, keyArray, keyArray.length);
		if (ret == -1) {
			s_logger.error("deleteEntries in OLS list '{}' on server '{}@{}' failed.", listName, getSrvName(), getEnvName());
		}
		return ret;
	}
	
	/**
	 * Update entries of an OLS list.
	 * @param listName list name on the server 
	 * @param keyList Id of the entries to update.
	 * @param fieldList field names of this list to update (index must correspond with valueList)
	 * @param valueList values to write in fields (index must correspond with valueList).
	 *                  valueList must contain fieldList.size() * keyList.size() strings where ||value[i*fieldList.size()+j]      means j_th field of i_th event.
	 */
	public int updateEntries(String listName, List<String> keyList, List<String> fieldList, List<String> valueList){
		if (!isConnected() || s_olsApi == null) {
			return -1;
		}
		s_logger.debug("updateEntries in OLS list '{}' nb key '{}'", listName, keyList.size());
		int ret = 0;
		// An empty keyList returns 0 without calling the server. A null keyList fails at the log
		// line above.
		if (keyList.size() == 0)
			return 0;
		ArrayList<Integer> keys = new ArrayList<Integer>();
		ArrayList<String> values = new ArrayList<String>();
		int	i;
		for (i=0; i<keyList.size(); i++) {
			String skey = (keyList.get(i)).substring(keyList.get(i).lastIndexOf('@')+1);
			
			int v;
			try {
				v = Integer.parseInt(skey);
				keys.add(v);
				// Values are row-major: with 2 fields, key index 1 takes valueList[2] and [3].
				// They are copied only for keys that parsed, which keeps valueArray aligned with
				// keyArray. A short valueList throws IndexOutOfBoundsException.
				for (int j = 0; j < fieldList.size(); j++)
					values.add(valueList.get(i * fieldList.size() + j));
			}
			catch (NumberFormatException e) {
				s_logger.error("updateEntries cannot parse key '{}' as a number", skey);
			}
		}
		
		int[] keyArray = new int[keys.size()];
		for (i=0; i<keys.size(); i++) {
			keyArray[i] = keys.get(i);
		}

		String[] valueArray = new String[values.size()];
		for (i=0; i<values.size(); i++) {
			valueArray[i] = values.get(i);
		}

		String[] fieldArray = new String[fieldList.size()];
		for (i=0; i<fieldList.size(); i++) {
			fieldArray[i] = fieldList.get(i);
		}

		ret = s_olsApi.JNA_OlsServer_UpdateEntries(m_olsHandle, listName, keyArray, fieldArray, valueArray, keyArray.length, fieldArray.length);
		if (ret == -1) {
			s_logger.error("updateEntries in OLS list '{}' on server '{}@{}' failed.", listName, getSrvName(), getEnvName());
		}
		return ret;
	}
	
	/**
	 * Create an new entry in an OLS list
	 * @param listName list name on the server 
	 * @param fieldList field names of this list to update (index must correspond with valueList)
	 * @param valueList values to write in fields (index must correspond with valueList).
	 *                  valueList must contain fieldList.size() strings where ||value[j]      means j_th field .
	 */
	public int createEntry(String listName, List<String> fieldList, List<String> valueList){
		if (!isConnected() || s_olsApi == null) {
			return -1;
		}
		s_logger.debug("createEntry in OLS list '{}' nb fields '{}'", listName, fieldList.size());
		int ret = 0;
		// Each field needs exactly one value. A size mismatch returns -1 without calling the
		// server.
		if (fieldList.size() != valueList.size()){
			s_logger.error("Cannot createEntry in OLS list '{}': fieldList and valueList are different.", listName, getSrvName(), getEnvName());
			return -1;
		}
		String[] fieldArray = new String[fieldList.size()];
		int	i;
		for (i=0; i<fieldList.size(); i++) {
			fieldArray[i] = fieldList.get(i);
		}

		String[] valueArray = new String[valueList.size()];
		for (i=0; i<valueList.size(); i++) {
			valueArray[i] = valueList.get(i);
		}

		ret = s_olsApi.JNA_OlsServer_CreateEntry(m_olsHandle, listName, fieldArray, valueArray, fieldArray.length);
		if (ret == -1) {
			s_logger.error("createEntry in OLS list '{}' on server '{}@{}' failed.", listName, getSrvName(), getEnvName());
		}
		return ret;
	}
	
	/*
	 * OLSNotification interface
	 * @see com.galtador.scadasoft.jna.api.IJNAOlsServerApi.OLSNotification#olsUpdateCallback(int, int, com.sun.jna.Pointer, int, com.sun.jna.Pointer)
	 */
	@Override
	public void olsUpdateCallback(int subId, int count, Pointer dataArray, int fieldCount, Pointer fieldArray) {
		s_logger.debug("handle ols events for {} of {}@{}", subId, getSrvName(), getEnvName());

		NotifInfo notifInfo= null;
		
		//set thread classLoader for script engine usage
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		// Native callback threads may have no context class loader. One is set only when it is
		// missing.
		if (currentLoader == null){
			Thread.currentThread().setContextClassLoader(ScsConnectorProxy.instance().getJNAClassLoader());
		}
		
		String listName = null;
		// subId -1 marks the result of readOlsList. Any other id must be a live subscription; ids
		// not in m_notifMapping, such as ones already unsubscribed, are dropped without decoding.
		if (subId != -1){
			synchronized (m_lock) {
				notifInfo = m_notifMapping.get(subId);
				if (notifInfo != null){
					listName = notifInfo.m_listName;
					m_listName = listName;
					}
				else
					return;
			}
		}
		else{
			listName = m_listName;
		}
		List<ScsFieldMap> events = decodeCNotif(listName, count, dataArray, fieldCount, fieldArray);
		
		if (notifInfo != null){
			try{
				//call listener (catch all errors of the client code.)
				if (!(events.isEmpty()) && (m_notifMapping != null) && (notifInfo.m_listener != null)){
					notifInfo.m_listener.handleEvents(subId, events);
				}
			}
			catch(Throwable e){
				s_logger.error("FATAL ERROR while execution C++ callback olsUpdateCallback.  : {} ",e);
			}
		} else {
			m_readData=events;
		}
	}
	
	private List<ScsFieldMap> decodeCNotif(String listName, int count, Pointer dataArray, int fieldCount, Pointer fieldArray){
		// handle events
		List<ScsFieldMap> events = new ArrayList<ScsFieldMap>();
		for (int idx=0; idx<count; idx++) {

			// Entries are a native array of pointers. With 8-byte pointers, entry 3 is read at
			// offset 24.
			Pointer olsData = dataArray.getPointer(idx*Native.POINTER_SIZE);
			int mode = s_olsApi.getOlsDataMode(olsData);
			int olskey = s_olsApi.getOlsDataKey(olsData);

			ScsFieldMap fieldmap = new ScsFieldMap(mode);

			// The ID has the form list.server.env@key, for example "L.S.E@42". deleteEntries and
			// updateEntries parse only the digits after the last '@' back into the key.
			String IDvalue = listName+"."+getSrvName()+"."+getEnvName()+"@"+olskey;
			fieldmap.put("ID", new ScsStringData("ID", IDvalue));
	
			for (int jdx=0; jdx<fieldCount; jdx++) {
				Pointer field = fieldArray.getPointer(jdx*Native.POINTER_SIZE);
				int type = s_olsApi.getFieldType(field);
				String fieldname = s_olsApi.getFieldName(field);
				
				ScsData	scsdata = null;

				// native field types: 1 int, 2 float, 3 string, 5 time
				if (type == 1) {
					int v = s_olsApi.getFieldValueAsInt(olsData, jdx);
					scsdata = new ScsIntData(fieldname, v);
				}
				else if (type == 2) {
					float v = s_olsApi.getFieldValueAsFloat(olsData, jdx);
					scsdata = new ScsFloatData(fieldname, v);
				}
				else if (type == 3) {
					Pointer pv = s_olsApi.getFieldValueAsString(olsData, jdx);
					String v = pv.getString(0);
					scsdata = new ScsStringData(fieldname, v);
					
					// The native string is copied by getString before it is released. The Pointer
					// must not be used after this call.
					s_olsApi.clearFieldValueAsString(pv);
				}
				else if (type == 5) {
					SCSTimeField.ByValue v = s_olsApi.getFieldValueAsTimeval(olsData, jdx);
					scsdata = new ScsTimeData(fieldname, v.tv_sec, v.tv_usec);
				}
				else {
					// other data types are not supported
					s_logger.trace("ols data field({}) type {} is unsupported", fieldname, type);
				}
				if (scsdata != null) {
					fieldmap.put(fieldname, scsdata);
				}
			}
			events.add(fieldmap);
		}
		
		return events;
	}

}
