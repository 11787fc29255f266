// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.finder;

import java.util.Set;

public interface IFinder
{
	/** Binary names of the classes of these packages (and sub-packages) assignable to baseClass. */
	Set<String> findClasses(String[] basePackages, Class<?> baseClass);
}
