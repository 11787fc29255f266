// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class NameListType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<String> name;

	/** Live list, created on first access. */
	public List<String> getName()
	{
		if (name == null)
			name = new ArrayList<String>();
		return name;
	}
}
