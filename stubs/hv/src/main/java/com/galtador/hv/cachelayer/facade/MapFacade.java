// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.facade;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * In-memory IMapFacade: a ConcurrentHashMap (its key set may be changed while iterated) with one
 * ReentrantLock per key.
 */
public class MapFacade<K, V> extends ConcurrentHashMap<K, V> implements IMapFacade<K, V>
{
	private static final long serialVersionUID = 1L;

	private final transient ConcurrentHashMap<Object, ReentrantLock> m_locks = new ConcurrentHashMap<Object, ReentrantLock>();

	@Override
	public void lockEntry(K key)
	{
		m_locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
	}

	@Override
	public void unlockEntry(K key)
	{
		ReentrantLock lock = m_locks.get(key);
		if (lock != null && lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
