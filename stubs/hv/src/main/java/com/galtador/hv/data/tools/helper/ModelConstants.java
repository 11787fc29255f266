// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.helper;

public final class ModelConstants
{
	/** Packages holding the model classes: the Hypervisor ones and the project's. */
	public static final String[] BASE_PACKAGES = { "com.galtador.hv.data_v1", "com.galtador.scadasoft.data" };

	private ModelConstants()
	{
	}
}
