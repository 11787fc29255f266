// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common;

public class HypervisorConversionException extends HypervisorException
{
	private static final long serialVersionUID = 1L;

	public HypervisorConversionException(String message)
	{
		super(message);
	}

	public HypervisorConversionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
