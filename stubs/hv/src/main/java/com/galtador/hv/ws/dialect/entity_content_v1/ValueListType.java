// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class ValueListType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<String> value;

	/** Live list, created on first access. */
	public List<String> getValue()
	{
		if (value == null)
			value = new ArrayList<String>();
		return value;
	}
}
