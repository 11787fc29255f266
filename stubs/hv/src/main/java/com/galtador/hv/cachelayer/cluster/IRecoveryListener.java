// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.cluster;

import com.galtador.hv.cachelayer.facade.IMapFacade;

/** Called on a surviving node with the private map of a node that left the cluster. */
public interface IRecoveryListener<K, V>
{
	void managingOrphan(IMapFacade<K, V> orphanMap);
}
