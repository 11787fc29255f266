/*
 * Decides whether the process keeps running, through one lazily created shared instance fed by
 * state strings from the native connector and state codes from a proxy that watches a local server
 * named in SCSConfManager. setBA must run first, because it stores the application object and
 * registers the watcher, and until then ascNewState ignores all strings. Callers poll doRun and
 * isEmergencyStop; stop, an SCS_DOWN string, or a down code after an up code changes them.
 */
package com.galtador.scadasoft.hvconnector;

import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jna.api.IJNAConnectorApi;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsConnectorProxy;
import com.galtador.scadasoft.services.proxy.ScsGenericServerProxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BAStateManager implements IJNAConnectorApi.ASCChangeStateNotification, IServerStateListener {

	/*  Begin LOGGER useful constants  */
	private static final Logger s_logger = LoggerFactory.getLogger(BAStateManager.class);

	/*  Begin private attributes   */
	private volatile boolean m_doRun = true;
	/**
	 * Volatile so the unlocked first null check in instance never sees a partly built object.
	 */
	private static volatile BAStateManager s_instance;
	private volatile boolean m_emergencyStop = false;
	private SCADAsoftBA m_scsBA = null;
	private ScsGenericServerProxy m_terracottaServer = null;
	private boolean m_terracottaIsUP = false;


	@Override
	public synchronized void ascNewState(String newState) {
		if(m_scsBA == null) return;
		if("SCS_DOWN".equals(newState)){
			m_doRun = false;
		}
		else if("SCS_UP_INFO".equals(newState)){
			if(m_scsBA != null) m_scsBA.displayInfo();
		}
		else if("SCS_UP_RELOAD".equals(newState)){
			SCSConfManager.instance().loadConfiguration();
		}
	}		

	/** Part dedicated to App specific implementation - Begin */
	public synchronized void setBA(SCADAsoftBA ba){
		m_scsBA = ba;

		// create a proxy to monitor the local terracotta server
		String scsenv = System.getenv("SCSENV");	
		// Defaults to HVSRV when SCSENV is unset.
		if(scsenv == null) scsenv = "HVSRV";
		m_terracottaServer = new ScsGenericServerProxy(scsenv, SCSConfManager.instance().getTerracottaName());
		m_terracottaServer.addStateListener("BAStateManager", this);
	}	

	public boolean doRun(){
		return m_doRun;
	}

	public void stop(boolean emergency){
		m_doRun = false;
		m_emergencyStop = emergency;
	}

	public boolean isEmergencyStop(){
		return m_emergencyStop;
	}

	public SCADAsoftBA getBA(){
		return m_scsBA;
	}

	public static BAStateManager instance (){
		if (s_instance == null) {
			synchronized (ScsConnectorProxy.class) {
				if (s_instance == null) 
					s_instance = new BAStateManager();
			}
		}
		return s_instance;

	}

	@Override
	public synchronized void handleState(int state) {
		// state 2: server down, state 1: server up
		if(state == 2 && m_terracottaIsUP){
			// Reached only after an up code has been seen, so a down code at startup is ignored;
			// removing the listener keeps later down codes from calling stop again.
			s_logger.warn("Terracotta local server is down. Do shutdown.");
			m_terracottaServer.removeStateListener("BAStateManager");
			this.stop(true);
		}
		else if(state == 1){
			s_logger.info("Terracotta local server is up. Ready to go.");
			m_terracottaIsUP = true;
		}
	}
}
