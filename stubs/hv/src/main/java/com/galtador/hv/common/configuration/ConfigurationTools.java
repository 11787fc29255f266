// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common.configuration;

public final class ConfigurationTools
{
	private ConfigurationTools()
	{
	}

	/**
	 * Name of the statuses (notification) class paired with a configuration class:
	 * &lt;pkg&gt;.configuration.&lt;Name&gt;Type gives &lt;pkg&gt;.&lt;Name&gt;StatusesType.
	 */
	public static String getNotificationClassName(Class<?> configurationClass)
	{
		String pkg = configurationClass.getPackage() == null ? "" : configurationClass.getPackage().getName();
		String name = configurationClass.getSimpleName();
		if (pkg.endsWith(".configuration"))
			pkg = pkg.substring(0, pkg.length() - ".configuration".length());
		if (name.endsWith("Type"))
			name = name.substring(0, name.length() - "Type".length());
		return (pkg.isEmpty() ? "" : pkg + ".") + name + "StatusesType";
	}
}
