package com.galtador.scadasoft.hvconnector;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.data_v1.entity.AbstractConfiguredEntityStatusesType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.api.notification.producer.INotificationProducerCallback;
import com.galtador.hv.sdk.connector.api.notification.producer.SubscriptionStopReason;
import com.galtador.hv.subscriptionmanager.core.exception.TopicDomQueryException;
import com.galtador.hv.subscriptionmanager.core.xpath.QueryCoreTools;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryType;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;
import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.hvconnector.operation.SCSOperationResponder;
import com.galtador.scadasoft.hvconnector.redundancy.RedundancyManager;
import com.galtador.scadasoft.hvconnector.subscription.DBMSubscription;
import com.galtador.scadasoft.hvconnector.subscription.OLSConverter;
import com.galtador.scadasoft.hvconnector.subscription.OLSSubscription;
import com.galtador.scadasoft.hvconnector.subscription.XmlBindingsEngine;
import com.galtador.scadasoft.hvconnector.util.FilterUtil;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.services.proxy.ScsConnectorProxy;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;
import com.galtador.scadasoft.services.proxy.ScsPollerServicesProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SCADAsoft Business Adapter: the Hypervisor connector of SCADAsoft.
 *
 * start(connector): loads scs2hv_model.xml/scs2hv.xml, initialises SCADAsoft with BAStateManager as the
 * ASC state callback, creates the HV connector, the operation responder (alarm, equipment and
 * JSON operations) and the redundancy manager, which starts the master work (OLS alarm/event
 * streams to HV) when this node becomes master.
 * runLoop(): waits until BAStateManager stops the BA (SCS_DOWN, BAManager.stop, Terracotta loss),
 * then stops everything. main() does both; a host can run runLoop() in a thread and stop().
 *
 * System properties: scadasoft.baname (SCADAsoftBA), scadasoft.physicalenv
 * (${SCSENV:-HVSRV}_hostname), scadasoft.servername (the BA name), scadasoft.poller.periodms (1000),
 * scadasoft.bindings (bindings XML file; default: the classpath resource scs2hv_bindings.xml, if any).
 *
 * HV equipment-status subscriptions arrive through INotificationProducerCallback.
 */
public class SCADAsoftBA implements INotificationProducerCallback
{
	private static final Logger s_logger = LoggerFactory.getLogger(SCADAsoftBA.class);

	/** Computes HV entities from bindings (XmlBindingsEngine); null when there is no bindings file. */
	public interface BindingsEngine
	{
		Collection<String> getInputNames(String hvClass, String hvAttribute);

		Collection<AbstractConfiguredEntityStatusesType> createEntities(Map<String, Map<String, IData>> inputs);
	}

	private final String m_baName;
	private Connector m_connector = null;
	private SCSOperationResponder m_responder = null;
	private RedundancyManager m_redundancy = null;
	/**
	 * Set once by startMaster and never cleared, so the master work starts at most once per
	 * instance.
	 */
	private boolean m_masterStarted = false;
	private BindingsEngine m_bindingsEngine = null;
	/**
	 * Copy-on-write, so shutdown, displayInfo and getInfo can iterate while startMaster adds.
	 */
	private final List<OLSSubscription> m_olsSubscriptions = new CopyOnWriteArrayList<OLSSubscription>();
	/**
	 * One poller per HV subscription id; a repeated id replaces and stops the previous poller.
	 */
	private final Map<UUID, DBMSubscription> m_eqpSubscriptions = new ConcurrentHashMap<UUID, DBMSubscription>();

	public SCADAsoftBA(String baName)
	{
		m_baName = baName;
	}

	public static void main(String[] args)
	{
		SCADAsoftBA ba = new SCADAsoftBA(System.getProperty("scadasoft.baname", "SCADAsoftBA"));
		ba.start(new Connector(ba.m_baName));
		ba.runLoop();
		// Ends the JVM even if non-daemon threads are still running after shutdown.
		System.exit(0);
	}

	/**
	 * Starts the BA on this HV connector (a host sets its listener first); returns once the BA
	 * is ready to receive operations.
	 */
	public void start(Connector connector)
	{
		s_logger.info("SCADAsoft BA {} starting", m_baName);
		// 1. configuration, before anything reads env or server names
		SCSConfManager.instance().loadConfiguration();
		m_bindingsEngine = XmlBindingsEngine.load();

		// 2. SCADAsoft runtime, with the ASC state callback
		String scsenv = System.getenv("SCSENV");
		// With SCSENV unset on host srv1, the default physical environment is HVSRV_srv1.
		if (scsenv == null)
			scsenv = "HVSRV";
		String physicalEnv = System.getProperty("scadasoft.physicalenv", scsenv + "_" + hostName());
		ScsConnectorProxy.instance().initialize(physicalEnv, System.getProperty("scadasoft.servername", m_baName), BAStateManager.instance());
		// after loadConfiguration: it reads the Terracotta server name
		BAStateManager.instance().setBA(this);

		// 3. HV connector, before anything sends notifications or responses
		m_connector = connector;
		SCSConfManager.instance().setConnector(m_connector);

		// 4. operations
		m_responder = new SCSOperationResponder();
		m_responder.start();
		m_connector.setOperationResponderCallback(m_responder);
		m_connector.setNotificationProducerCallback(this);

		// 5. redundancy: becoming master starts the master work
		m_redundancy = new RedundancyManager(m_baName, this);
		// m_redundancy is assigned before init, since becoming master runs startMaster, which
		// passes it to the converters.
		m_redundancy.init();
		// Started last, so operations and subscriptions arriving from HV find the responder and
		// m_redundancy already set.
		m_connector.start();
		s_logger.info("SCADAsoft BA {} started", m_baName);
	}

	/** Runs until the BA is stopped, then stops it. */
	public void runLoop()
	{
		// Checked every 200 ms; an interrupt also ends the loop and still runs shutdown.
		while (BAStateManager.instance().doRun())
		{
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		// Shutdown runs on this thread, not on the thread that called stop().
		shutdown();
	}

	/** Asks the run loop to stop. */
	public void stop()
	{
		// Only requests the stop; runLoop notices it within about 200 ms and does the work.
		BAStateManager.instance().stop(false);
	}

	private void shutdown()
	{
		boolean emergency = BAStateManager.instance().isEmergencyStop();
		s_logger.info("SCADAsoft BA {} stopping{}", m_baName, emergency ? " (emergency)" : "");
		// The null checks cover a stop that comes before start got this far.
		if (m_responder != null)
			m_responder.stop();
		for (OLSSubscription s : m_olsSubscriptions)
			s.stop();
		m_olsSubscriptions.clear();
		for (DBMSubscription s : m_eqpSubscriptions.values())
			s.stop();
		m_eqpSubscriptions.clear();
		// Pending historian requests are saved before the SCADAsoft runtime is stopped.
		if (m_redundancy != null)
			m_redundancy.savePendingHistoRequest();
		ScsConnectorProxy.instance().stop();
		// An emergency stop also calls exit, after the normal stop.
		if (emergency)
			ScsConnectorProxy.instance().exit();
		s_logger.info("SCADAsoft BA {} stopped", m_baName);
	}

	/** Answer of the HV historian to a HistorizeRequest: forget it, or send it again (3 tries). */
	public void onHistorizeResponse(UUID correlationID, boolean success)
	{
		// Needs m_redundancy, so this only works after start has created it.
		if (success)
			m_redundancy.removeWaitingRequest(correlationID);
		else
			m_redundancy.retryWaitingRequest(correlationID);
	}

	public Connector getConnector()
	{
		return m_connector;
	}

	public BindingsEngine getBindingsEngine()
	{
		return m_bindingsEngine;
	}

	/** Master work: the OLS alarm and event streams and the other configured OLS lists. */
	public synchronized void startMaster()
	{
		// A second master election does nothing.
		if (m_masterStarted)
			return;
		m_masterStarted = true;
		SCSConfManager conf = SCSConfManager.instance();
		ScsOlsServicesProxy alm = conf.getAlmServer();
		// Each stream needs both its OLS server and its HV class; if either is missing, the stream
		// is skipped without a log.
		if (alm != null && conf.getHVAlmClass() != null)
			m_olsSubscriptions.add(new OLSSubscription(alm, conf.getAlmListName(), "", new OLSConverter(conf.getHVAlmClass(), m_redundancy, false)));
		ScsOlsServicesProxy evt = conf.getEvtServer();
		if (evt != null && conf.getHVEvtClass() != null)
			m_olsSubscriptions.add(new OLSSubscription(evt, conf.getEvtListName(), "", new OLSConverter(conf.getHVEvtClass(), m_redundancy, true)));
		for (SCSConfManager.OLSConfiguration oc : conf.getOLSConfigurations())
			m_olsSubscriptions.add(new OLSSubscription(conf.getRemoteEnv(), oc.m_serverName, oc.m_listName, oc.m_filter, new OLSConverter(oc.m_hvclass, m_redundancy, false)));
		for (OLSSubscription s : m_olsSubscriptions)
			s.start();
	}

	/** HV equipment-status subscription: polls the SCADAsoft paths of the queried statuses. */
	public void startEquipmentSubscription(UUID id, QueryList query)
	{
		s_logger.info("SCADAsoft BA subscription {}: {}", id, FilterUtil.displayQuery(query));
		ScsPollerServicesProxy poller = SCSConfManager.instance().getDbmPoller();
		// Without a poller the subscription is neither kept nor recorded for redundancy.
		if (poller == null)
		{
			s_logger.error("SCADAsoft BA no scsdbpoller configured, subscription {} ignored", id);
			return;
		}
		// Integer.getInteger gives 1000 when the property is missing or not an integer.
		DBMSubscription sub = new DBMSubscription(poller, id, this, Integer.getInteger("scadasoft.poller.periodms", 1000));
		for (QueryType q : query.getQuery())
		{
			List<String> ids = FilterUtil.getEqpInstances(q);
			if (ids.isEmpty())
			{
				// no id in the query: every configured instance of the type
				String type = FilterUtil.getEqpType(q);
				for (Map.Entry<String, String> e : SCSConfManager.instance().getHVTypeByHVIDMap().entrySet())
				{
					// A null type matches no entry, which leaves the group empty.
					if (e.getValue().equals(type))
						ids.add(e.getKey());
				}
			}
			// Each query adds one group of ids together with the fields to poll for them.
			sub.fillSubGroup(ids, FilterUtil.getEqpFields(q));
		}
		// Put before the old one is stopped, so the id is never missing from the map.
		DBMSubscription old = m_eqpSubscriptions.put(id, sub);
		if (old != null)
			old.stop();
		sub.startSubscription();
		m_redundancy.addEquipementSubscription(id, query);
	}

	/** A new HV subscription: its filter gives the equipments and statuses to poll. */
	@Override
	public void onSubscriptionReception(UUID id, FilterType filter)
	{
		try
		{
			// A filter that cannot be turned into queries is logged and refused; nothing is
			// recorded.
			startEquipmentSubscription(id, QueryCoreTools.getQueryList(filter));
		}
		catch (TopicDomQueryException e)
		{
			s_logger.error("SCADAsoft BA subscription {} refused: {}", id, e.getMessage());
		}
	}

	/** The HV subscription ended (or failed): stop polling for it. */
	@Override
	public void onStopSubscriptionReception(UUID id, SubscriptionStopReason reason)
	{
		s_logger.info("SCADAsoft BA stop subscription {} ({})", id, reason);
		DBMSubscription sub = m_eqpSubscriptions.remove(id);
		if (sub != null)
			sub.stop();
		// Removed from redundancy even when no poller exists for this id.
		m_redundancy.removeEquipementSubscription(id);
	}

	/** Logs the state of all subscriptions (SCS_UP_INFO). */
	public void displayInfo()
	{
		s_logger.info("== SCADAsoft BA {} master:{} env:{}", m_baName, m_masterStarted, SCSConfManager.instance().getRemoteEnv());
		for (DBMSubscription s : m_eqpSubscriptions.values())
			s.displayInfo();
		for (OLSSubscription s : m_olsSubscriptions)
			s.displayInfo();
	}

	/** Fills a JSON object with the state of the BA (BAManager.getInfo). */
	public void getInfo(ObjectNode resp)
	{
		resp.put("name", m_baName);
		resp.put("master", m_masterStarted);
		resp.put("env", SCSConfManager.instance().getRemoteEnv());
		resp.put("localenv", ScsConnectorProxy.instance().getLocalEnvironmentName());
		ArrayNode polling = JSComponentMgr.s_json_factory.arrayNode();
		for (DBMSubscription s : m_eqpSubscriptions.values())
			s.getInfo(polling);
		resp.set("polling", polling);
		ArrayNode ols = JSComponentMgr.s_json_factory.arrayNode();
		for (OLSSubscription s : m_olsSubscriptions)
			s.getInfo(ols);
		resp.set("ols", ols);
	}

	private static String hostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
