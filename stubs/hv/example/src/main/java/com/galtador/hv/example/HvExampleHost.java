// Example only: this host plays the Hypervisor around the SCADAsoft BA (002). It is not part of the
// Hypervisor SDK stand-in and not part of the product.
package com.galtador.hv.example;

import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.common.tools.XMLTool;
import com.galtador.hv.data_v1.alarm.operation.AlarmAckRequest;
import com.galtador.hv.data_v1.alarm.operation.AlarmResetRequest;
import com.galtador.hv.data_v1.alarm.operation.RemoveAlarmFromServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ReturnAlarmToServiceRequest;
import com.galtador.hv.data_v1.alarm.operation.ShelveAlarmRequest;
import com.galtador.hv.data_v1.alarm.operation.UnshelveAlarmRequest;
import com.galtador.hv.data_v1.entity.configuration.AbstractConfiguredEntityType;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.IConnectorListener;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;
import com.galtador.scadasoft.hvconnector.BAStateManager;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Starts SCADAsoftBA, then plays its arguments in order and prints, as XML, every operation
 * response, notification and historize request the BA sends to the "Hypervisor". Historize
 * requests are acknowledged at once. Arguments:
 * <ul>
 * <li>file.xml: an operation request (001 equipment operation or HV alarm operation), sent with a new correlation id</li>
 * <li>filter.xml (root element Filter, see QueryCoreTools): an equipment-status subscription, with a new subscription id</li>
 * <li>unsubscribe: ends the subscriptions opened so far</li>
 * <li>set:address:int|float|string:value: changes a point of the native stand-in, e.g. set:SITE.R1.Power:float:40</li>
 * <li>historian:down | historian:up: the historian refuses, or again acknowledges, the HistorizeRequests</li>
 * <li>wait:ms: sleep</li>
 * <li>asc:SCS_UP_INFO | asc:SCS_UP_RELOAD | asc:SCS_DOWN: SCADAsoft ASC message (native stand-in hook)</li>
 * <li>state:server:1|2: server state change (native stand-in hook), e.g. state:Terracotta:2</li>
 * <li>stop: stop the BA</li>
 * </ul>
 * The BA is stopped after the last argument (after 2 s) unless it already stopped. Each equipment
 * instance of scs2hv.xml is registered in the Hypervisor system configuration with the configuration
 * class com.galtador.scadasoft.data.config.equipment.configuration.&lt;classdesc cid&gt;.
 */
public class HvExampleHost implements IConnectorListener
{
	/** Test hooks of the native stand-in libjscsapi. */
	public interface StubHooks extends Library
	{
		int STUB_SendAscState(String msg);

		int STUB_SetServerState(String env, String server, int state);

		int STUB_SetPoint(String address, int type, String value);
	}

	private static final Class<?>[] MODEL = { com.galtador.scadasoft.data.config.equipment.operation.ObjectFactory.class,
			com.galtador.scadasoft.data.config.equipment.ObjectFactory.class, com.galtador.scadasoft.data.exchange.entity.alarm.ObjectFactory.class,
			AlarmAckRequest.class, AlarmResetRequest.class, ShelveAlarmRequest.class, UnshelveAlarmRequest.class,
			RemoveAlarmFromServiceRequest.class, ReturnAlarmToServiceRequest.class };

	private SCADAsoftBA m_ba;
	private volatile boolean m_historianDown = false;

	public static void main(String[] args) throws Exception
	{
		new HvExampleHost().run(args);
	}

	private void run(String[] args) throws Exception
	{
		Connector connector = new Connector("example");
		connector.setListener(this);
		m_ba = new SCADAsoftBA(System.getProperty("scadasoft.baname", "SCADAsoftBA"));
		m_ba.start(connector);
		registerEntities(connector);
		Thread loop = new Thread(m_ba::runLoop, "SCADAsoftBA");
		loop.start();

		JAXBContext ctx = JAXBContext.newInstance(MODEL);
		StubHooks hooks = null;
		List<UUID> subscriptions = new ArrayList<UUID>();
		for (String arg : args)
		{
			if (!loop.isAlive())
				break;
			print("== " + arg);
			if (arg.startsWith("wait:"))
				Thread.sleep(Long.parseLong(arg.substring(5)));
			else if (arg.equals("stop"))
				m_ba.stop();
			else if (arg.startsWith("historian:"))
				m_historianDown = arg.endsWith("down");
			else if (arg.equals("unsubscribe"))
			{
				for (UUID id : subscriptions)
					connector.unsubscribe(id);
				subscriptions.clear();
			}
			else if (arg.startsWith("asc:") || arg.startsWith("state:") || arg.startsWith("set:"))
			{
				if (hooks == null)
					hooks = Native.load("jscsapi", StubHooks.class);
				String[] p = arg.split(":", 4);
				if (p[0].equals("asc"))
					hooks.STUB_SendAscState(p[1]);
				else if (p[0].equals("set"))
					hooks.STUB_SetPoint(p[1], p[2].equals("int") ? 1 : p[2].equals("float") ? 2 : 3, p[3]);
				else
					hooks.STUB_SetServerState(null, p[1], Integer.parseInt(p[2]));
			}
			else
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Element root = dbf.newDocumentBuilder().parse(new File(arg)).getDocumentElement();
				if ("Filter".equals(root.getLocalName()))
				{
					FilterType filter = new FilterType();
					filter.setAny(root);
					UUID id = UUID.randomUUID();
					subscriptions.add(id);
					print("-- subscription " + id);
					connector.subscribe(id, filter);
					continue;
				}
				Object req = JAXBIntrospector.getValue(ctx.createUnmarshaller().unmarshal(new File(arg)));
				connector.requestOperation(UUID.randomUUID(), (AbstractOperationRequestType) req);
			}
		}
		loop.join(2000);
		if (BAStateManager.instance().doRun())
			m_ba.stop();
		loop.join();
		System.exit(0);
	}

	/** Plays the Hypervisor configuration: the equipments of scs2hv.xml with their configuration class. */
	private static void registerEntities(Connector connector)
	{
		for (Map.Entry<String, String> e : SCSConfManager.instance().getHVTypeByHVIDMap().entrySet())
		{
			try
			{
				Class<?> c = Class.forName("com.galtador.scadasoft.data.config.equipment.configuration." + e.getValue());
				connector.getSystemConfiguration().putEntity(e.getKey(), (AbstractConfiguredEntityType) c.getDeclaredConstructor().newInstance());
			}
			catch (ReflectiveOperationException ex)
			{
				print("-- no configuration class for " + e.getKey() + " (" + e.getValue() + ")");
			}
		}
	}

	@Override
	public void notificationSent(NotificationList notifications)
	{
		print("-- notification\n" + xml(notifications));
	}

	@Override
	public void operationResponded(UUID correlationID, AbstractOperationResponseType response)
	{
		print("-- response to " + correlationID + "\n" + (response == null ? "(none)" : xml(response)));
	}

	@Override
	public void historizeRequested(UUID correlationID, HistorizeRequest request)
	{
		if (m_historianDown)
		{
			print("-- historize " + correlationID + " refused (historian down)");
			throw new IllegalStateException("historian down");
		}
		print("-- historize " + correlationID + "\n" + xml(request));
		m_ba.onHistorizeResponse(correlationID, true);
	}

	@Override
	public void subscriptionStopped(UUID subscriptionId)
	{
		print("-- subscription stopped " + subscriptionId);
	}

	private static String xml(Object bean)
	{
		try
		{
			return XMLTool.marshal(bean, MODEL);
		}
		catch (HypervisorException e)
		{
			return e.getMessage();
		}
	}

	private static synchronized void print(String s)
	{
		System.out.println(s);
	}
}
