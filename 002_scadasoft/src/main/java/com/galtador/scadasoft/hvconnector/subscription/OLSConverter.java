package com.galtador.scadasoft.hvconnector.subscription;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data_v1.attribute.AbstractAttributeType;
import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.scadasoft.datatypes.ScsFieldMap;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.hvconnector.redundancy.RedundancyManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the rows of one OLS list (alarms, events, DPC journal or any list) into HV entities of one
 * class (SCADAsoftAlarmType, ScseventType, DpceqpEntryType, ScsListType...) and sends them through
 * the connector: created rows as INSERT, changed rows as UPDATE, removed rows as DELETE. The entity
 * id is the OLS "ID" (list.server.env@key), so HV alarm operations find the SCADAsoft alarm again.
 *
 * OLS fields go to the entity attribute of the same name (case ignored), else to the attribute
 * named in SYNONYMS (alarm list fields: PointAlias, Message, Active, Ack, AckUser); an int field
 * going to a string attribute passes through the scs2hv.xml enummapping named as the attribute.
 * ScsListType gets the whole row as JSON in "data".
 *
 * When historize is set, each created row is also sent to the HV historian as a HistorizeRequest.
 * Requests wait for their answer in the redundancy private map; while the historian cannot be
 * reached they are kept in the shared map and flushed at the next successful send.
 *
 * Rows are queued by the JNA callback thread (addMessage) and converted on a consumer thread.
 */
public class OLSConverter implements Runnable
{
	private static final Logger s_logger = LoggerFactory.getLogger(OLSConverter.class);
	private static final String ENTITY_PACKAGE = "com.galtador.scadasoft.data.exchange.entity.alarm.";
	/**
	 * Identity sentinel: run compares with !=, so only this object ends the consumer, and
	 * addMessage never queues an empty list.
	 */
	private static final List<ScsFieldMap> STOP = new ArrayList<ScsFieldMap>();
	/** OLS field (lower case) -> attribute, used when the entity has no attribute of the field's name */
	private static final Map<String, String> SYNONYMS = Map.of("pointalias", "equipmentname", "message", "value",
			"active", "valuestate", "ack", "acknowledgerequired", "ackuser", "user1");

	private final String m_hvClass;
	private final RedundancyManager m_redundancy;
	private final boolean m_historize;
	/** lower-case attribute name -> [attribute name, attribute type simple name] */
	private final Map<String, String[]> m_attributes = new HashMap<String, String[]>();
	/** ids sent to HV and not deleted since */
	private final Set<String> m_sentIds = ConcurrentHashMap.newKeySet();
	private final LinkedBlockingQueue<List<ScsFieldMap>> m_queue = new LinkedBlockingQueue<List<ScsFieldMap>>();
	private OLSSubscription m_subscription;
	private Thread m_consumerThread = null;
	/**
	 * Read and written only by historize, on the consumer thread.
	 */
	private boolean m_histoDown = false;
	/**
	 * Highest event id already historised when the consumer started; rows at or below it are not
	 * sent again.
	 */
	private long m_lastHistoID = 0;

	/**
	 * @param hvClass HV entity class, fully qualified or a simple name of the 001 alarm package
	 * @param redundancy history buffer (may be null when historize is false)
	 * @param historize send created rows to the HV historian
	 */
	public OLSConverter(String hvClass, RedundancyManager redundancy, boolean historize)
	{
		// No dot means a simple name: SCADAsoftAlarmType becomes ENTITY_PACKAGE +
		// "SCADAsoftAlarmType".
		m_hvClass = hvClass.indexOf('.') < 0 ? ENTITY_PACKAGE + hvClass : hvClass;
		m_redundancy = redundancy;
		// Historizing is forced off without a redundancy manager, since that manager holds the
		// waiting requests.
		m_historize = historize && redundancy != null;
		try
		{
			// Walks up to Object so inherited attributes count; putIfAbsent lets a subclass field
			// win over an inherited one of the same lower-case name.
			for (Class<?> c = Class.forName(m_hvClass); c != null; c = c.getSuperclass())
			{
				for (Field f : c.getDeclaredFields())
				{
					// Only fields whose type is an attribute type count.
					if (AbstractAttributeType.class.isAssignableFrom(f.getType()))
						m_attributes.putIfAbsent(f.getName().toLowerCase(), new String[] { f.getName(), f.getType().getSimpleName() });
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			// The map then stays empty, so no OLS field reaches an entity attribute.
			s_logger.error("OLSConverter unknown HV class {}", m_hvClass);
		}
	}

	public void setSubscription(OLSSubscription s)
	{
		m_subscription = s;
	}

	public synchronized void startConsumer()
	{
		if (m_consumerThread == null)
		{
			// Re-read at every consumer start, so a restart skips events that were already
			// historised.
			if (m_historize)
				m_lastHistoID = m_redundancy.getLastEventID();
			// Rows queued while no consumer was running are dropped.
			m_queue.clear();
			m_consumerThread = new Thread(this, "OLSConverter_" + m_subscription.getListName());
			m_consumerThread.start();
		}
	}

	public synchronized void stopConsumer()
	{
		if (m_consumerThread != null)
		{
			// Pending rows are dropped so that STOP is the next item taken; a batch already being
			// converted finishes first.
			m_queue.clear();
			m_queue.add(STOP);
			try
			{
				// Waits at most 10 s; the reference is cleared either way.
				m_consumerThread.join(10000);
			}
			catch (InterruptedException e)
			{
				s_logger.error("OLSConverter interrupted while waiting for the consumer of {}", m_subscription.getListName());
			}
			m_consumerThread = null;
		}
	}

	/** Called on the JNA callback thread: only queues. */
	public void addMessage(List<ScsFieldMap> events)
	{
		if (events != null && !events.isEmpty())
			m_queue.add(events);
	}

	/** The OLS server is lost: the entities sent from it are deleted in HV. */
	public void invalidateEntities()
	{
		List<AbstractEntityStatusesType> deleted = new ArrayList<AbstractEntityStatusesType>();
		for (String id : m_sentIds)
			deleted.add(createEntity(id, null));
		// Cleared so that rows arriving after the server returns go as INSERT again.
		m_sentIds.clear();
		send(deleted, ElementModificationType.DELETE);
	}

	@Override
	public void run()
	{
		s_logger.info("Start OLS converter of {} to {}", m_subscription.getListName(), m_hvClass);
		try
		{
			for (List<ScsFieldMap> rows = m_queue.take(); rows != STOP; rows = m_queue.take())
				convert(rows);
		}
		catch (InterruptedException e)
		{
			s_logger.warn("OLS converter of {} interrupted", m_subscription.getListName());
		}
		s_logger.info("Exit OLS converter of {}", m_subscription.getListName());
	}

	private void convert(List<ScsFieldMap> rows)
	{
		List<AbstractEntityStatusesType> inserted = new ArrayList<AbstractEntityStatusesType>();
		List<AbstractEntityStatusesType> updated = new ArrayList<AbstractEntityStatusesType>();
		List<AbstractEntityStatusesType> deleted = new ArrayList<AbstractEntityStatusesType>();
		for (ScsFieldMap row : rows)
		{
			ScsData idData = row.get("ID");
			String id = idData == null ? null : idData.getStringValue();
			// Rows without an ID field are ignored.
			if (id == null)
				continue;
			if (row.getMode() == ScsFieldMap.DELETION)
			{
				// A deletion of an id never sent to HV is not forwarded.
				if (m_sentIds.remove(id))
					deleted.add(createEntity(id, null));
				continue;
			}
			AbstractEntityStatusesType ent = createEntity(id, row);
			// Without a connector the row is skipped and its id is not marked as sent.
			if (ent == null)
				continue;
			// The first row of an id since its deletion goes as INSERT, and any later row as
			// UPDATE.
			if (m_sentIds.add(id))
				inserted.add(ent);
			else
				updated.add(ent);
			// Only CREATE rows are historised, even when their id was already sent.
			if (m_historize && row.getMode() == ScsFieldMap.CREATE)
				historize(id, ent);
		}
		// One notification per kind, sent DELETE, then INSERT, then UPDATE; an empty kind is not
		// sent.
		send(deleted, ElementModificationType.DELETE);
		send(inserted, ElementModificationType.INSERT);
		send(updated, ElementModificationType.UPDATE);
	}

	/** Builds the entity of a row; a null row gives an entity with its id only (for DELETE). */
	private AbstractEntityStatusesType createEntity(String id, ScsFieldMap row)
	{
		Connector connector = SCSConfManager.instance().getConnector();
		if (connector == null)
			return null;
		Map<String, Object> attrs = new HashMap<String, Object>();
		if (row != null)
		{
			ObjectNode json = JSComponentMgr.s_json_factory.objectNode();
			for (Map.Entry<String, ScsData> e : row.entrySet())
			{
				String key = e.getKey().toLowerCase();
				if (!m_attributes.containsKey(key) && SYNONYMS.containsKey(key))
					key = SYNONYMS.get(key);
				String[] att = m_attributes.get(key);
				// Fields with no matching attribute are read as strings, so they still reach the
				// JSON.
				Object v = toValue(e.getValue(), att == null ? "StringAttributeType" : att[1], key);
				// an alarm needs an acknowledgement while it is not acknowledged
				if ("ack".equals(e.getKey().toLowerCase()) && v instanceof Integer)
					v = ((Integer) v) == 0 ? 1 : 0;
				// an SCADAsoft equipment named by HV id when scs2hv.xml maps it
				if ("equipmentname".equals(key) && v != null)
				{
					// Tries the SCADAsoft id as given first, then its <alias> form.
					String hvid = SCSConfManager.instance().getHVIdFromSCSId(v.toString());
					if (hvid == null)
						hvid = SCSConfManager.instance().getHVIdFromSCSId("<alias>" + v);
					if (hvid != null)
						v = hvid;
				}
				if (v != null)
				{
					// The JSON keeps the OLS field name; ID goes into it but not into attrs,
					// because the id is passed separately.
					json.put(e.getKey(), v.toString());
					if (att != null && !"ID".equals(e.getKey()))
						attrs.put(att[0], v);
				}
			}
			// Never overrides an attribute that a row field of the same name has already filled.
			putIfAttribute(attrs, "data", json.toString());
			putIfAttribute(attrs, "listname", m_subscription.getListName());
			putIfAttribute(attrs, "environment", SCSConfManager.instance().getRemoteEnv());
			putIfAttribute(attrs, "serviceOwnerID", SCSConfManager.instance().getServiceOwnerID());
			putIfAttribute(attrs, "sourceID", SCSConfManager.instance().getServiceOwnerID());
		}
		// The timestamp is the conversion time, not the time of the row.
		return SCSConfManager.instance().createEntity(connector.getDataHelper(), m_hvClass, id, attrs, System.currentTimeMillis());
	}

	private void putIfAttribute(Map<String, Object> attrs, String name, Object value)
	{
		String[] att = m_attributes.get(name.toLowerCase());
		if (att != null && value != null && !attrs.containsKey(att[0]))
			attrs.put(att[0], value);
	}

	/** Converts an OLS value to what the attribute type holds (string form for the bean editor). */
	private Object toValue(ScsData d, String attType, String attName)
	{
		if (d == null)
			return null;
		switch (attType)
		{
		// Long and Double attributes receive an Integer or a Float value.
		case "IntAttributeType":
		case "LongAttributeType":
			return d.getIntValue();
		case "FloatAttributeType":
		case "DoubleAttributeType":
			return d.getFloatValue();
		case "BooleanAttributeType":
			return d.getBooleanValue();
		case "DateTimeAttributeType":
			// A value that is not a date leaves the attribute unset.
			if (d.getDateValue() == null)
				return null;
			try
			{
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(d.getDateValue());
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
			}
			catch (DatatypeConfigurationException e)
			{
				return null;
			}
		default:
			// An int going into a string attribute passes through the enummapping named after the
			// attribute; for example, field Active, on a class without an active attribute, uses
			// the valuestate mapping. With no mapping, the plain string form is used.
			if (d.getType() == ScsData.INT)
			{
				String mapped = SCSConfManager.instance().getValueFromMap(attName, d.getIntValue());
				if (mapped != null)
					return mapped;
			}
			return d.getStringValue();
		}
	}

	private void send(List<AbstractEntityStatusesType> entities, ElementModificationType type)
	{
		Connector connector = SCSConfManager.instance().getConnector();
		entities.remove(null);
		if (entities.isEmpty() || connector == null)
			return;
		NotificationList notifList = NotificationFactory.buildNotifList(entities, type);
		try
		{
			// A failed send is only logged; its ids stay in m_sentIds, so their next rows go as
			// UPDATE.
			connector.sendNotification(notifList);
		}
		catch (HypervisorException e)
		{
			s_logger.error("OLSConverter cannot send {} {} entities of {}: {}", entities.size(), type, m_subscription.getListName(), e.getMessage());
		}
	}

	/** Sends a created row to the historian; the OLS key (after the last '@') is its event id. */
	private void historize(String id, AbstractEntityStatusesType ent)
	{
		// An event id of 0 skips the restart check, so such rows are always historised.
		long eventID = 0;
		try
		{
			// list.server.env@1234 gives 1234; an id without '@' is parsed whole; a non-numeric
			// key leaves 0.
			eventID = Long.parseLong(id.substring(id.lastIndexOf('@') + 1));
		}
		catch (NumberFormatException e)
		{
			s_logger.warn("OLSConverter no event id in {}", id);
		}
		// already historised before a restart
		if (eventID != 0 && eventID <= m_lastHistoID)
			return;
		Connector connector = SCSConfManager.instance().getConnector();
		HistorizeRequest req = new HistorizeRequest();
		req.getEntity().add(ent);
		UUID correlationID = UUID.randomUUID();
		// stored before sending, so that the answer finds it
		m_redundancy.appendWaitingHistoRequest(correlationID, req, eventID);
		try
		{
			s_logger.debug("OLSConverter historize {} to {}", id, SCSConfManager.instance().getHVHistorian());
			connector.requestHistorizeDataOperation(correlationID, req);
			// The first success after an outage flushes the kept requests; the current request has
			// already been sent.
			if (m_histoDown)
			{
				m_histoDown = false;
				m_redundancy.flushHistoryRequest(connector);
			}
		}
		catch (HypervisorException e)
		{
			s_logger.warn("OLSConverter historian {} not reachable, keep request {}: {}", SCSConfManager.instance().getHVHistorian(), correlationID, e.getMessage());
			m_histoDown = true;
			// Kept in the shared map until the next successful send.
			m_redundancy.savePendingHistoRequest();
		}
	}
}
