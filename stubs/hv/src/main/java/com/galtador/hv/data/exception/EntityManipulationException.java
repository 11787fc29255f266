// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.exception;

import com.galtador.hv.common.HypervisorException;

public class EntityManipulationException extends HypervisorException
{
	private static final long serialVersionUID = 1L;

	public EntityManipulationException(String message)
	{
		super(message);
	}

	public EntityManipulationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
