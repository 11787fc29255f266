// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector;

import com.galtador.hv.cachelayer.cluster.RecoverableCacheManager;
import com.galtador.hv.cachelayer.facade.IMapFacade;
import com.galtador.hv.cachelayer.facade.MapFacade;
import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data.tools.bean.BeanEditor;
import com.galtador.hv.data.tools.helper.DataHelper;
import com.galtador.hv.data.tools.helper.IDataHelper;
import com.galtador.hv.data.tools.helper.operation.IOperationHelper;
import com.galtador.hv.data.tools.helper.operation.OperationHelper;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.sdk.connector.api.notification.producer.INotificationProducerCallback;
import com.galtador.hv.sdk.connector.api.notification.producer.SubscriptionStopReason;
import com.galtador.hv.sdk.connector.api.operation.responder.IOperationResponderCallback;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-memory connector to the Hypervisor. There is no Hypervisor behind it: what would be sent
 * (notifications, operation responses, historize requests, subscription stops) is logged and
 * handed to the IConnectorListener set by the host. Operation requests are injected with
 * requestOperation and go to the IOperationResponderCallback, subscriptions with subscribe and
 * unsubscribe go to the INotificationProducerCallback. The cache manager is a single-node
 * cluster in which this node is the master; start() announces that to its listeners.
 */
public class Connector
{
	private static final Logger s_logger = LoggerFactory.getLogger(Connector.class);

	private final RecoverableCacheManager<Object, Object> m_cacheManager;
	private final Map<String, IMapFacade<?, ?>> m_maps = new ConcurrentHashMap<String, IMapFacade<?, ?>>();
	private final SystemConfiguration m_systemConfiguration = new SystemConfiguration();
	private final IDataHelper m_dataHelper;
	private final IOperationHelper m_operationHelper;
	private volatile IConnectorListener m_listener;
	private volatile IOperationResponderCallback m_operationResponder;
	private volatile INotificationProducerCallback m_notificationProducer;

	public Connector()
	{
		this("localhost");
	}

	/** @param nodeId id of this node in the (single-node) cluster */
	public Connector(String nodeId)
	{
		m_cacheManager = new RecoverableCacheManager<Object, Object>(nodeId);
		BeanEditor beanEditor = new BeanEditor();
		m_dataHelper = new DataHelper(beanEditor);
		m_operationHelper = new OperationHelper(beanEditor);
	}

	/** Makes this node master: calls becomingMaster() on the cache manager's listeners, once. */
	public void start()
	{
		m_cacheManager.start();
	}

	public void setListener(IConnectorListener listener)
	{
		m_listener = listener;
	}

	public void setOperationResponderCallback(IOperationResponderCallback callback)
	{
		m_operationResponder = callback;
	}

	public void setNotificationProducerCallback(INotificationProducerCallback callback)
	{
		m_notificationProducer = callback;
	}

	/** Hands a subscription to the connector as if the Hypervisor received it from a subscriber. */
	public void subscribe(UUID subscriptionId, FilterType filter)
	{
		INotificationProducerCallback cb = m_notificationProducer;
		if (cb == null)
			s_logger.warn("HV connector: no notification producer for subscription {}", subscriptionId);
		else
			cb.onSubscriptionReception(subscriptionId, filter);
	}

	/** Ends a subscription as if its subscriber had unsubscribed. */
	public void unsubscribe(UUID subscriptionId)
	{
		INotificationProducerCallback cb = m_notificationProducer;
		if (cb != null)
			cb.onStopSubscriptionReception(subscriptionId, SubscriptionStopReason.UNSUBSCRIBE);
	}

	/** Delivers a request as if sent by the Hypervisor; a null correlationID makes it one-way. */
	public void requestOperation(UUID correlationID, AbstractOperationRequestType request)
	{
		IOperationResponderCallback cb = m_operationResponder;
		if (cb == null)
			s_logger.warn("HV connector: no operation responder for {}", request);
		else if (correlationID == null)
			cb.onOperationRequestReception(request);
		else
			cb.onOperationRequestReception(correlationID, request);
	}

	public RecoverableCacheManager<Object, Object> getRecoverableCacheManager()
	{
		return m_cacheManager;
	}

	/** The map of this name; the same name always gives the same map. */
	@SuppressWarnings("unchecked")
	public <K, V> IMapFacade<K, V> getMap(String name)
	{
		return (IMapFacade<K, V>) m_maps.computeIfAbsent(name, n -> new MapFacade<Object, Object>());
	}

	public SystemConfiguration getSystemConfiguration()
	{
		return m_systemConfiguration;
	}

	public IDataHelper getDataHelper()
	{
		return m_dataHelper;
	}

	public IOperationHelper getOperationHelper()
	{
		return m_operationHelper;
	}

	public void sendNotification(NotificationList notifications) throws HypervisorException
	{
		s_logger.debug("HV connector: notification of {} element(s)", notifications == null ? 0 : notifications.getEntityNotificationElement().size());
		IConnectorListener l = m_listener;
		try
		{
			if (l != null)
				l.notificationSent(notifications);
		}
		catch (RuntimeException e)
		{
			throw new HypervisorException("notification failed: " + e, e);
		}
	}

	public void respondOperation(UUID correlationID, AbstractOperationResponseType response) throws HypervisorException
	{
		s_logger.debug("HV connector: response {} to request {}", response == null ? null : response.getStatus(), correlationID);
		IConnectorListener l = m_listener;
		try
		{
			if (l != null)
				l.operationResponded(correlationID, response);
		}
		catch (RuntimeException e)
		{
			throw new HypervisorException("response failed: " + e, e);
		}
	}

	public void requestHistorizeDataOperation(UUID correlationID, HistorizeRequest request) throws HypervisorException
	{
		s_logger.debug("HV connector: historize request {}", correlationID);
		IConnectorListener l = m_listener;
		try
		{
			if (l != null)
				l.historizeRequested(correlationID, request);
		}
		catch (RuntimeException e)
		{
			throw new HypervisorException("historize request failed: " + e, e);
		}
	}

	public void stopSubscription(UUID subscriptionId) throws HypervisorException
	{
		s_logger.debug("HV connector: stop subscription {}", subscriptionId);
		IConnectorListener l = m_listener;
		try
		{
			if (l != null)
				l.subscriptionStopped(subscriptionId);
		}
		catch (RuntimeException e)
		{
			throw new HypervisorException("stop subscription failed: " + e, e);
		}
	}
}
