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
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.IConnectorListener;
import com.galtador.scadasoft.hvconnector.BAStateManager;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBIntrospector;

/**
 * Starts SCADAsoftBA, then plays its arguments in order and prints, as XML, every operation
 * response, notification and historize request the BA sends to the "Hypervisor". Historize
 * requests are acknowledged at once. Arguments:
 * <ul>
 * <li>file.xml: an operation request (001 equipment operation or HV alarm operation), sent with a new correlation id</li>
 * <li>wait:ms: sleep</li>
 * <li>asc:SCS_UP_INFO | asc:SCS_UP_RELOAD | asc:SCS_DOWN: SCADAsoft ASC message (native stand-in hook)</li>
 * <li>state:server:1|2: server state change (native stand-in hook), e.g. state:Terracotta:2</li>
 * <li>stop: stop the BA</li>
 * </ul>
 * The BA is stopped after the last argument (after 2 s) unless it already stopped.
 */
public class HvExampleHost implements IConnectorListener
{
	/** Test hooks of the native stand-in libjscsapi. */
	public interface StubHooks extends Library
	{
		int STUB_SendAscState(String msg);

		int STUB_SetServerState(String env, String server, int state);
	}

	private static final Class<?>[] MODEL = { com.galtador.scadasoft.data.config.equipment.operation.ObjectFactory.class,
			com.galtador.scadasoft.data.config.equipment.ObjectFactory.class, com.galtador.scadasoft.data.exchange.entity.alarm.ObjectFactory.class,
			AlarmAckRequest.class, AlarmResetRequest.class, ShelveAlarmRequest.class, UnshelveAlarmRequest.class,
			RemoveAlarmFromServiceRequest.class, ReturnAlarmToServiceRequest.class };

	private SCADAsoftBA m_ba;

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
		Thread loop = new Thread(m_ba::runLoop, "SCADAsoftBA");
		loop.start();

		JAXBContext ctx = JAXBContext.newInstance(MODEL);
		StubHooks hooks = null;
		for (String arg : args)
		{
			if (!loop.isAlive())
				break;
			print("== " + arg);
			if (arg.startsWith("wait:"))
				Thread.sleep(Long.parseLong(arg.substring(5)));
			else if (arg.equals("stop"))
				m_ba.stop();
			else if (arg.startsWith("asc:") || arg.startsWith("state:"))
			{
				if (hooks == null)
					hooks = Native.load("jscsapi", StubHooks.class);
				String[] p = arg.split(":");
				if (p[0].equals("asc"))
					hooks.STUB_SendAscState(p[1]);
				else
					hooks.STUB_SetServerState(null, p[1], Integer.parseInt(p[2]));
			}
			else
			{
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
