// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.cluster;

import com.galtador.hv.cachelayer.facade.IMapFacade;
import com.galtador.hv.cachelayer.facade.MapFacade;

/** The cache of one node: its contextual (private) map. */
public class RecoverableCache<K, V>
{
	private final IMapFacade<K, V> m_contextualCache = new MapFacade<K, V>();

	public IMapFacade<K, V> getContextualCache()
	{
		return m_contextualCache;
	}
}
