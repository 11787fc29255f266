package com.galtador.scadasoft.hvconnector;

import java.io.File;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.galtador.hv.data_v1.entity.configuration.AbstractConfiguredEntityType;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.EntityNotificationElementType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.IConnectorListener;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;
import com.galtador.scadasoft.data.config.equipment.operation.OpSCADARequest;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Plays the Hypervisor around the connector for the tests: SCADAsoftBA is started once per test
 * JVM (its managers are singletons), requests are sent through the Connector, and what the BA
 * sends back is collected.
 */
public class BAHost implements IConnectorListener {

	/** Test hooks of the jscsapi stand-in. */
	public interface StubHooks extends Library {
		int STUB_SendAscState(String msg);

		int STUB_SetServerState(String env, String server, int state);

		int STUB_SetPoint(String address, int type, String value);
	}

	private static BAHost s_host;

	/**
	 * Loaded through JNA from the library named jscsapi, found on jna.library.path.
	 */
	public final StubHooks hooks = Native.load("jscsapi", StubHooks.class);
	public final Connector connector = new Connector("test");
	public final SCADAsoftBA ba = new SCADAsoftBA("SCADAsoftBA");
	public final BlockingQueue<NotificationList> notifications = new LinkedBlockingQueue<>();
	public final BlockingQueue<HistorizeRequest> historized = new LinkedBlockingQueue<>();
	public volatile boolean historianAnswers = true;
	/** the historian cannot be reached: historize requests fail (HypervisorException) */
	public volatile boolean historianDown = false;
	private final LinkedList<EntityNotificationElementType> m_pending = new LinkedList<>();
	private final Map<UUID, BlockingQueue<AbstractOperationResponseType>> m_responses = new ConcurrentHashMap<>();
	/**
	 * Runs the BA's run loop; only get starts it, after the BA is started and the entities are
	 * registered.
	 */
	public final Thread loop = new Thread(ba::runLoop, "SCADAsoftBA");

	public static synchronized BAHost get() {
		if (s_host == null) {
			s_host = new BAHost();
			// Set before the BA starts, so no notification or response sent during start is lost.
			s_host.connector.setListener(s_host);
			// the last historised event id of an earlier run would skip the stand-in's events
			new File("SCSHistoLastID.dat").delete();
			// Deleted again when the JVM ends, so the next run starts without it.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> new File("SCSHistoLastID.dat").delete()));
			s_host.ba.start(s_host.connector);
			s_host.registerEntities();
			s_host.loop.start();
		}
		return s_host;
	}

	/** Sends a request and waits for its response (null after 10 s). */
	public AbstractOperationResponseType request(AbstractOperationRequestType req) throws InterruptedException {
		UUID id = UUID.randomUUID();
		// Registered before the request is sent: a response arriving first would otherwise find no
		// queue and be dropped by operationResponded.
		BlockingQueue<AbstractOperationResponseType> q = new LinkedBlockingQueue<>();
		m_responses.put(id, q);
		connector.requestOperation(id, req);
		return q.poll(10, TimeUnit.SECONDS);
	}

	/** Runs one JSON request through OpSCADARequest and returns the JSON found in "return". */
	public JsonNode json(String jsonAction) throws Exception {
		OpSCADARequest req = new OpSCADARequest();
		req.setEntityID("SCADA");
		req.setOperatorID("tester");
		req.setAction(jsonAction);
		AbstractOperationResponseType resp = request(req);
		return JSComponentMgr.GetObjectMapper().readTree(resp.getReturn());
	}

	/** Plays the HV configuration: each equipment of scs2hv.xml with its configuration class. */
	private void registerEntities() {
		for (Map.Entry<String, String> e : SCSConfManager.instance().getHVTypeByHVIDMap().entrySet()) {
			try {
				// Each HV type name must be a class of the configuration package with an
				// accessible no-argument constructor; any failure stops get with
				// IllegalStateException.
				Class<?> c = Class.forName("com.galtador.scadasoft.data.config.equipment.configuration." + e.getValue());
				connector.getSystemConfiguration().putEntity(e.getKey(), (AbstractConfiguredEntityType) c.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/** A subscription filter from its XML content (QueryCoreTools of the HV stand-in). */
	public static FilterType filter(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace-aware, so the filter element keeps its namespace URI.
		dbf.setNamespaceAware(true);
		FilterType f = new FilterType();
		f.setAny(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
		return f;
	}

	/**
	 * Waits (10 s) for a notified entity of this class and modification type that matches; the
	 * notified elements seen before it are dropped, those after it kept. Null when none came.
	 */
	public <T> T awaitEntity(Class<T> type, ElementModificationType mod, Predicate<T> match) throws InterruptedException {
		// One deadline for the whole wait, not one per notification list.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			while (!m_pending.isEmpty()) {
				EntityNotificationElementType e = m_pending.removeFirst();
				// Elements that don't match are removed too; only those after the match stay
				// queued for the next call.
				if (e.getModificationType() == mod && type.isInstance(e.getEntity()) && match.test(type.cast(e.getEntity())))
					return type.cast(e.getEntity());
			}
			// Past the deadline the timeout is zero or negative, so the poll returns at once and
			// its null ends the wait.
			NotificationList n = notifications.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (n == null)
				return null;
			m_pending.addAll(n.getEntityNotificationElement());
		}
	}

	@Override
	public void notificationSent(NotificationList n) {
		notifications.add(n);
	}

	@Override
	public void operationResponded(UUID correlationID, AbstractOperationResponseType response) {
		BlockingQueue<AbstractOperationResponseType> q = m_responses.get(correlationID);
		if (q != null && response != null)
			q.add(response);
	}

	@Override
	public void historizeRequested(UUID correlationID, HistorizeRequest request) {
		// Throws before queueing, so historized holds only requests the historian took.
		if (historianDown)
			throw new IllegalStateException("historian down");
		historized.add(request);
		// With historianAnswers false the request is kept but the BA gets no response.
		if (historianAnswers)
			ba.onHistorizeResponse(correlationID, true);
	}

	@Override
	public void subscriptionStopped(UUID subscriptionId) {
	}
}
