// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common;

public class HypervisorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public HypervisorException(String message)
	{
		super(message);
	}

	public HypervisorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
