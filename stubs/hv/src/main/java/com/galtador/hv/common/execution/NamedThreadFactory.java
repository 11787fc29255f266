// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common.execution;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon threads named prefix-1, prefix-2, ... */
public class NamedThreadFactory implements ThreadFactory
{
	private final String m_prefix;
	private final AtomicInteger m_count = new AtomicInteger(0);

	public NamedThreadFactory(String prefix)
	{
		m_prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r)
	{
		Thread t = new Thread(r, m_prefix + "-" + m_count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
