/*
 * Connects at construction through the generic native connect call, passing the inherited state
 * callback and storing the returned handle in m_srvHandle; no other call is made on that handle
 * here.
 */
package com.galtador.scadasoft.services.proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection to any server, only to follow its state through addStateListener.
 */
public class ScsGenericServerProxy extends ScsServicesProxy {

	private static final Logger s_logger = LoggerFactory.getLogger(ScsGenericServerProxy.class);

	public ScsGenericServerProxy(String envName, String srvName) {
		super(envName, srvName);
		s_logger.info("connection to server : '{}@{}'...", getSrvName(), getEnvName());
		m_srvHandle = s_api.JNA_ConnectToServer(getEnvName(), getSrvName(), m_notificationCallback);
	}
}
