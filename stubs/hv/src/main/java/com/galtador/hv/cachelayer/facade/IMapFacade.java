// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.facade;

import java.util.concurrent.ConcurrentMap;

/** A concurrent map with per-key locks. */
public interface IMapFacade<K, V> extends ConcurrentMap<K, V>
{
	void lockEntry(K key);

	void unlockEntry(K key);
}
