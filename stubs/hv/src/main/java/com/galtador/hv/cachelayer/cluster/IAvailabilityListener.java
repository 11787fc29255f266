// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.cluster;

/** Cluster membership callbacks. */
public interface IAvailabilityListener
{
	void nodeJoined(String nodeName);

	void nodeLeft(String nodeName);

	void becomingMaster();
}
