// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.bean;

import com.galtador.hv.common.HypervisorException;

public class BeanManipulationException extends HypervisorException
{
	private static final long serialVersionUID = 1L;

	public BeanManipulationException(String message)
	{
		super(message);
	}

	public BeanManipulationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
