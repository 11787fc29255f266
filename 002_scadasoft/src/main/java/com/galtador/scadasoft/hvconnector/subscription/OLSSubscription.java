/*
 * Keeps one subscription to a named OLS list on a remote server in step with that server's
 * connection state, and passes each received event batch to an OLSConverter. start() creates the
 * proxy if the constructor was not given one, starts the converter's consumer and registers for
 * state callbacks. A state of 1 then subscribes, and any other state unsubscribes. m_subId is
 * guarded by m_subidLock and is -1 whenever no subscription is held, so repeated subscribe calls
 * do nothing. stop() undoes start().
 */
package com.galtador.scadasoft.hvconnector.subscription;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.services.listeners.IOlsEventsListener;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OLSSubscription implements IServerStateListener, IOlsEventsListener
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(OLSSubscription.class);

	private String							m_name;
	/**
	 * Guards m_subId in doSubscribe and doUnSubscribe, which are public and can run without
	 * holding this object's monitor.
	 */
	private Object							m_subidLock	= new Object();

	private ScsOlsServicesProxy	m_olsproxy	= null;
	private String							m_listName;
	private String							m_filter;
	private String							m_envName;
	private String							m_remoteServer;
	/**
	 * -1 means no active subscription; any other value is the id returned by subscribeOlsList.
	 */
	private int									m_subId;

	private OLSConverter				m_converter;

	public OLSSubscription(String envName, String server, String listname, String filter, OLSConverter conv)
	{
		m_listName = listname;
		m_subId = -1;
		m_filter = filter;
		m_envName = envName;
		m_remoteServer = server;
		// For list "alarms", server "srv1" and environment "env", this gives "alarms:srv1@env",
		// which is also the key for adding and removing the state listener.
		m_name = m_listName + ":" + m_remoteServer + "@" + m_envName;
		m_converter = conv;
		m_converter.setSubscription(this);
	}

	public OLSSubscription(ScsOlsServicesProxy almServer, String listname, String filter, OLSConverter conv)
	{
		this(almServer.getEnvName(), almServer.getSrvName(), listname, filter, conv);
		// Set after delegation, so start() reuses this proxy instead of building a new one.
		m_olsproxy = almServer;
	}

	public String getListName()
	{
		return m_listName;
	}

	public synchronized void start()
	{
		LOGGER.info("OLSSubscription start OLS List {}", m_name);
		if (m_olsproxy == null)
			m_olsproxy = new ScsOlsServicesProxy(m_envName, m_remoteServer);

		m_converter.startConsumer();

		// The consumer is already running before any state callback can lead to a subscription.
		m_olsproxy.addStateListener(m_name, this);
	}

	public synchronized void stop()
	{
		LOGGER.info("OLSSubscription stop OLS List {}", m_name);
		if (m_olsproxy != null)
			m_olsproxy.removeStateListener(m_name);

		m_converter.stopConsumer();
		// Passes false, so a deliberate stop does not invalidate the converter's entities, unlike
		// a lost connection.
		doUnSubscribe(false);
	}

	@Override
	public synchronized void handleState(int state)
	{
		// state 1 means the server is connected
		if (state == 1)
			doSubscribe();
		else
			doUnSubscribe(true);

	}

	public void doSubscribe()
	{
		synchronized (m_subidLock)
		{
			// A repeated connected state must not open a second subscription.
			if (m_subId != -1)
			{
				LOGGER.debug("OLSSubscription subscribes to the OLS list {} is already done with id {}", m_name, m_subId);
				return;
			}
			// When not connected, m_subId stays -1 and the next state 1 callback tries again.
			if (m_olsproxy.isConnected())
			{
				LOGGER.debug("OLSSubscription subscribe to OLS List {}@{}", m_olsproxy.getSrvName(), m_olsproxy.getEnvName());
				int subId = m_olsproxy.subscribeOlsList(m_listName, null, m_filter, this);
				// A failed call leaves m_subId at -1, so a later call retries.
				if (subId == -1)
				{
					LOGGER.error("OLSSubscription subscribes to the OLS list {} has failed", m_name);
				}
				else
				{
					m_subId = subId;
				}
			}
		}
	}

	public void doUnSubscribe(boolean invalidStatus)
	{
		int subid = -1;
		synchronized (m_subidLock)
		{
			// The id is cleared under the lock, so only one concurrent caller sees it and
			// unsubscribes once.
			subid = m_subId;
			m_subId = -1;
		}
		if (m_olsproxy != null && subid != -1)
		{
			LOGGER.debug("ConnectorList unsubscribes from OLS List {}", m_name);
			m_olsproxy.unsubscribeOlsList(subid);
			// Entities are invalidated only when a subscription was actually released.
			if (invalidStatus)
				m_converter.invalidateEntities();
		}
	}

	@Override
	/**
	 * Message listener for subscriptions
	 * @param subid subscription id
	 * @param olsdata list of olsdata values
	 */
	public void handleEvents(int subid, List<ScsFieldMap> olsdata)
	{
		// subid is ignored; every batch goes to this subscription's single converter.
		m_converter.addMessage(olsdata);
	}

	/*
	 * display info for subscription
	 */
	public synchronized void displayInfo()
	{
		if (m_subId == -1)
			LOGGER.info("== OLS sub to '{}' (filter:'{}') not connected", m_name, m_filter);
		else
			LOGGER.info("== OLS sub to '{}' (filter:'{}') connected with id {}", m_name, m_filter, m_subId);
	}

	public void getInfo(ArrayNode olsnode)
	{
		ObjectNode info = JSComponentMgr.s_json_factory.objectNode();
		info.put("listname", m_name);
		info.put("filter", m_filter);
		info.put("srvname", m_olsproxy.getSrvName());
		info.put("envname", m_olsproxy.getEnvName());
		info.put("subid", m_subId);
		olsnode.add(info);
	}
}
