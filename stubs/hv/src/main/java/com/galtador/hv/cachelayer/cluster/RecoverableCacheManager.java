// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.cluster;

import com.galtador.hv.cachelayer.facade.IMapFacade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-node cluster: this node is the only member and always the master. nodeLost plays another
 * node leaving the cluster: its contextual map is handed to the recovery listeners. start() tells the availability listeners once
 * that this node became master.
 */
public class RecoverableCacheManager<K, V>
{
	private static final Logger s_logger = LoggerFactory.getLogger(RecoverableCacheManager.class);

	private final String m_myId;
	private final RecoverableCache<K, V> m_cache = new RecoverableCache<K, V>();
	private final List<IAvailabilityListener> m_availabilityListeners = new CopyOnWriteArrayList<IAvailabilityListener>();
	private final List<IRecoveryListener<K, V>> m_recoveryListeners = new CopyOnWriteArrayList<IRecoveryListener<K, V>>();
	private final AtomicBoolean m_started = new AtomicBoolean(false);

	public RecoverableCacheManager(String myId)
	{
		m_myId = myId;
	}

	public void addListener(IAvailabilityListener listener)
	{
		m_availabilityListeners.add(listener);
	}

	public void addListener(IRecoveryListener<K, V> listener)
	{
		m_recoveryListeners.add(listener);
	}

	public RecoverableCache<K, V> getCache()
	{
		return m_cache;
	}

	public boolean isMaster()
	{
		return true;
	}

	public String getMyId()
	{
		return m_myId;
	}

	public String getMasterId()
	{
		return m_myId;
	}

	/** Calls becomingMaster() on the availability listeners; only the first call does anything. */
	public void start()
	{
		if (m_started.compareAndSet(false, true))
		{
			s_logger.info("HV cache manager: node {} is the master", m_myId);
			for (IAvailabilityListener l : m_availabilityListeners)
				l.becomingMaster();
		}
	}

	/**
	 * Another node left the cluster: the availability listeners get nodeLeft, then this node (the
	 * master) takes over the node's contextual map through managingOrphan.
	 */
	public void nodeLost(String nodeName, IMapFacade<K, V> orphanMap)
	{
		s_logger.info("HV cache manager: node {} left, {} takes over its cache", nodeName, m_myId);
		for (IAvailabilityListener l : m_availabilityListeners)
			l.nodeLeft(nodeName);
		for (IRecoveryListener<K, V> l : m_recoveryListeners)
			l.managingOrphan(orphanMap);
	}
}
