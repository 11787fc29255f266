package com.galtador.scadasoft.services.proxy;

import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.galtador.scadasoft.jna.api.IJNAConnectorApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a singleton.
 * This class allow to : 
 * <p> - Initialize the Scadasoft connection,
 * <p> - Close the Scadasoft connection,
 * <p> - return the localhost computer name,
 * <p> - return the local environment name,
 * <p> - return the local logical environment name,
 * <p> - return the local server name,
 * <p> - check the Scadasoft initialization's status,
 * <p> - force thread end of the C server.
 * 
 */

public class ScsConnectorProxy {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsConnectorProxy.class);
	/**
	 * The same native library name is loaded by the alarm and control proxies through their own
	 * interfaces.
	 */
	public final static String   LIBRARY_NAME  = "jscsapi";
	/**
	 * == SINGLETON == 
	 */
	private static volatile ScsConnectorProxy s_instance = null;
    /**
     * JNA API access {@link IJNAConnectorApi}
     */
    private static IJNAConnectorApi s_api; 
	static {
		 
		s_logger.info("load JNA API: {}", "IJNAConnectorApi");
		try {
			s_api = Native.loadLibrary( LIBRARY_NAME, IJNAConnectorApi.class);
			} catch(Throwable e) {
				s_logger.error("cannot load {} : ", "IJNAConnectorApi", e);
			}
	}
	private boolean 	 	 	m_isInitialized = false;
	private String	m_serverName;
	private String	m_localHost;
	private String	m_logicalEnv;
	private	CallbackThreadInitializer m_cbThreadConf;
	private ClassLoader m_JNAClassLoader;
	private String  m_JNANotificationThreadName = "SCS_NOTIF_THREAD";
	
	/**
	 * Singleton instance.
	 * 
	 * @return this connector singleton reference.
	 */
	public static ScsConnectorProxy instance(){
		// Double-checked locking; s_instance is volatile so other threads see a fully built
		// instance.
		if (s_instance == null)
		{
		    synchronized(ScsConnectorProxy.class)
		    {
		    if (s_instance == null)
		    		s_instance = new ScsConnectorProxy();
		    }
		}
		return s_instance;
	}

	/*  ---------------------------------------------------
	 *    ACCESSOR
	 * -------------------------------------------------- */
	/**
	 * Return the localhost.
	 * @return localhost
	 */
	public String getLocalComputerName() {
		return m_localHost;
	}
	/**
	 * Return local environment name
	 * @return environment name.
	 */
	public String getLocalEnvironmentName(){
		// Rebuilds the physical name "A_B" from the two parts split off in initialize.
		return m_logicalEnv+"_"+m_localHost;
	}
	/**
	 * Return local logical env, only name.
	 * @return logical env.
	 */
	public String getLocalLogicalEnvironmentName() {
		return m_logicalEnv;
	}	
	/**
	 * Return local local server name, default server name for the current server holding the JVM.
	 * @return default server name. 
	 */
	public String getLocalServerName() {
		return m_serverName;
	}
	
	/**
	 * Scadasoft java connector initialized ?
	 * @return <code>true</code> if already initialized and connected, <code>false</code> otherwise.
	 */
	public final boolean isInitialized(){
		return m_isInitialized;
	}	
	protected final void setInitialized(boolean set){
		m_isInitialized = set;
	}
	CallbackThreadInitializer getJNANotifThreadConf(){
		return m_cbThreadConf;
	}
    public ClassLoader getJNAClassLoader(){
        return m_JNAClassLoader;
    }
    public String  getJNANotificationThreadName(){
    	return m_JNANotificationThreadName;
    }

	/* ---------------------------------------------------
	 *  INTIALIZATION / EXIT
	 * -------------------------------------------------- */
    /**
     * This method MUST BE call before any Scadasoft java services.
     * 
     * This method manage initialization only if this class hasn't!
     * 
     * @param physicalEnv, a pair A_B,
     * @param serverName, the local server name,
     * @param cb the notification callback.	 
     */
    public void initialize(String physicalEnv, 
						   String serverName, 
						   final IJNAConnectorApi.ASCChangeStateNotification cb
								   ) 
    {
        s_logger.info("Scadasoft Java connector initialization... {}@{}", serverName, physicalEnv);
        m_serverName = serverName;
        // The split uses the first underscore: "L_host_1" gives logical env "L" and host "host_1".
        int underscore = physicalEnv.indexOf("_");
        // Returns without initializing, but m_serverName has already been set.
        if (underscore == -1) {
	    	s_logger.error("Bad physical environment {} cannot initialize application",physicalEnv);
        	return;
        }
        m_logicalEnv = physicalEnv.substring(0, underscore);
        m_localHost = physicalEnv.substring(underscore+1);
        // A second call only updates names and host; the native layer is initialized once.
        if (!isInitialized() && s_api != null) {
            // initialize
            boolean isInitialized = (s_api.JNA_SCSInitialize(getLocalEnvironmentName(), getLocalServerName(), 10000, cb) != -1);
            setInitialized(isInitialized);
            // Notification callback threads are set up as daemon threads that do not stay
            // attached, and share this name; control proxies take this configuration.
            m_cbThreadConf = new CallbackThreadInitializer(true, false, m_JNANotificationThreadName);
            // Stores the initializing thread's class loader so native callback threads, which may
            // have none, can use it.
            m_JNAClassLoader = Thread.currentThread().getContextClassLoader();
        }
    }
    /**
     * Stop an Scadasoft application.
     */
    public void stop() {
        s_logger.info("Scadasoft Java connector stopping...");
        if (isInitialized() && s_api != null) {
            s_api.JNA_SCSExit();
        }
    }

    /**
     * Force Scadasoft C exit
     */
    public void exit(){
        s_logger.info("Scadasoft Java connector C exit...");
        if (isInitialized() && s_api != null) {
            // 505 is passed unchanged to the native exit routine.
            s_api.JNA_Exit(505);
        }
    }

	  
}
