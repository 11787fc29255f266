// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.cachelayer.cluster;

public interface IClusterListener extends IAvailabilityListener
{
	void handleClusterInconsistency(String message);
}
