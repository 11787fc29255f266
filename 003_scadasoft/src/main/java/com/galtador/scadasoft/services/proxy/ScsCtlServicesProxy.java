/*
 * Sends integer, float or string commands to a control server through the native JNA library and
 * passes each command's completion to one optional listener. The constructor connects through the
 * inherited connector API and binds this object's callback to the thread settings that the
 * ScsConnectorProxy singleton builds in its initialize method. Each send passes this object as the
 * native callback, so completions arrive in ctlcmdCallback. That method turns the native
 * error-text array into a list and forwards it. Sends, callbacks and listener access all
 * synchronize on this instance.
 */
package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.galtador.scadasoft.jna.api.IJNACtlServerAPI;
import com.galtador.scadasoft.services.listeners.ICommandListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allow to use CtlServer services API.
 * It also notifies command end of execution to a {@link ICommandListener}.
 * 
*/
public class ScsCtlServicesProxy  extends ScsServicesProxy  implements IJNACtlServerAPI.CTLNotification {
  	private static final Logger s_logger = LoggerFactory.getLogger(ScsCtlServicesProxy.class);
  	private static IJNACtlServerAPI s_ctlapi; 
  	static {
  		s_logger.info("load JNA API: IJNACtlServerAPI");
  		try {
  			s_ctlapi = Native.loadLibrary( ScsConnectorProxy.LIBRARY_NAME, IJNACtlServerAPI.class);
  		} catch (Throwable e) {
  			s_logger.error("cannot load IJNACtlServerAPI : {}", e.getMessage());
  		}
  	} 
    // returned when the command could not be sent
    private static final int        DEFAULTRESULT = -2;
    
  	/**
  	 * Copy of the inherited server handle, used for every control call below.
  	 */
  	private int m_ctlServerHandle;
  	/**
  	 * When null, completion callbacks are only logged and not forwarded.
  	 */
  	private ICommandListener m_listener = null;

	public ScsCtlServicesProxy(String envName, String srvName) {
		super(envName, srvName);
        s_logger.info("connection to CtlServer : '{}@{}'...", getSrvName(), getEnvName());
        m_srvHandle = s_api.JNA_ConnectToCtlServer(getEnvName(), getSrvName(), m_notificationCallback);
        m_ctlServerHandle = m_srvHandle; 
		// Native notification threads for this callback get the configuration from the connector
		// singleton: daemon threads named SCS_NOTIF_THREAD that stay attached.
		Native.setCallbackThreadInitializer(this, ScsConnectorProxy.instance().getJNANotifThreadConf());

	} 
	
	public synchronized void setListener(ICommandListener l) {
		m_listener = l;
	}	
	
	public synchronized ICommandListener getListener() {
		return m_listener;
	}	
	
	/**
	 * Returns the native result, and only -1 is logged as a failure; DEFAULTRESULT (-2) means
	 * nothing was sent because the API failed to load or names was null or empty.
	 */
	public synchronized int sendCommand(String[] names, int value, int bypassInitCond, 
			 int bypassRetCond,
			 int sendAnyway,
			 String source,
            String cmdCallbackId)
	{
		// An empty names array is rejected here, which also keeps joinNames from reading
		// strings[0] out of bounds.
		if (s_ctlapi != null && names != null && names.length != 0) {
			s_logger.debug("send command with int value={}", value);
			int ret = s_ctlapi.JNA_CtlServer_SendCommandInt(m_ctlServerHandle , names , names.length,value, bypassInitCond ,bypassRetCond, sendAnyway , source, cmdCallbackId, this);
			if (ret == -1) {
                String paths = joinNames(names);
				s_logger.error("send command [{} , {}]"
						+ " to server '{}@{}' fail!",paths, value, getSrvName(), getEnvName());
			}
			return ret;
		}
		return DEFAULTRESULT;
	}
	public synchronized int sendCommand(String[] names, float value, int bypassInitCond, 
			 int bypassRetCond,
			 int sendAnyway,
			 String source,
			 String cmdCallbackId){
		if (s_ctlapi != null && names != null && names.length != 0) {
			s_logger.debug("send command with float value={}", value);
			int ret = s_ctlapi.JNA_CtlServer_SendCommandFloat(m_ctlServerHandle , names , names.length,value, bypassInitCond ,bypassRetCond, sendAnyway , source, cmdCallbackId, this);
			if (ret == -1) {
                String paths = joinNames(names);
				s_logger.error("send command [{} , {}]"
						+ " to server '{}@{}' fail!",paths, value, getSrvName(), getEnvName());
			}
			return ret;
		}
		return DEFAULTRESULT;
	}
	public synchronized int sendCommand(String[] names, String value, int bypassInitCond, 
			 int bypassRetCond,
			 int sendAnyway,
			 String source,
			 String cmdCallbackId){
		if (s_ctlapi != null && names != null && names.length != 0) {
			s_logger.debug("send command with string value='{}", value);
			// The string's UTF-16 length goes along with it, and a null value throws
			// NullPointerException here before any native call.
			int ret = s_ctlapi.JNA_CtlServer_SendCommandString(m_ctlServerHandle , names , names.length,value,value.length(), bypassInitCond ,bypassRetCond, sendAnyway , source, cmdCallbackId, this);
			if (ret == -1) {
				String paths = joinNames(names);
				s_logger.error("send command [{} , {}]"
						+ " to server '{}@{}' fail!",paths, value, getSrvName(), getEnvName());
			}
			return ret;
		}
		return DEFAULTRESULT;
	}

	@Override
	public synchronized void ctlcmdCallback(String commandName, int errorCode, int count, Pointer valText,
                    String cmdCallbackId) {
		s_logger.debug("ScsCtlServicesProxy receive callback for command {} errorCode: {}", commandName, errorCode);
		
		// Native callback threads can have no context class loader, so the loader captured during
		// connector initialization is set before listener code runs; it is left in place
		// afterwards.
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		if (currentLoader == null)
			Thread.currentThread().setContextClassLoader(ScsConnectorProxy.instance().getJNAClassLoader());
		
		
		try {
		
			if (m_listener != null) {
				List<String> errorText = new ArrayList<String>();
				for (int idx=0; idx<count; idx++) {
					// valText points to count consecutive native string pointers, so entry idx
					// sits at byte idx*POINTER_SIZE, for example byte 16 for idx 2 on a 64-bit
					// JVM.
					Pointer txtPtr = valText.getPointer((long) idx * Native.POINTER_SIZE);
					String s = txtPtr.getString(0);
					errorText.add(s);
					s_logger.debug("ScsCtlServicesProxy command error text: {}", s);
				}
				m_listener.handleCommandEndExecution(this.getEnvName(), 
						commandName, 
						errorCode, 
						errorText, 
                        cmdCallbackId);
			}
		} catch (Throwable e) {
			// Catching Throwable keeps any listener or parsing failure from propagating back into
			// the native caller.
			s_logger.error("FATAL ERROR while execution C++ callback ctlcmdCallback.  : {} ", e);
		}
	}
	

	/**
	 * Builds a comma-separated list for logging, e.g. {"a","b"} gives "a,b"; it needs at least one
	 * element, and the finally block clears the buffer only after toString has produced the
	 * result.
	 */
	public String joinNames(String[] strings){
	    StringBuffer buf = new StringBuffer();
	    try
	    {
	    	buf.append(strings[0]);
		    for(int i=1;i<strings.length;i++){
		        buf.append(","+strings[i]);
		    }
		    return buf.toString();
	    }
	    finally{
	    	buf.delete(0, buf.length());
	    }
	}

}
