// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.subscriptionmanager.core.exception;

import com.galtador.hv.common.HypervisorException;

public class TopicDomQueryException extends HypervisorException
{
	private static final long serialVersionUID = 1L;

	public TopicDomQueryException(String message)
	{
		super(message);
	}

	public TopicDomQueryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
