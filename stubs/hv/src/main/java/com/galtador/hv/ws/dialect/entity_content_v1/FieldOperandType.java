// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

/** Names a field, e.g. "type" or "id". */
public class FieldOperandType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name;

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name = value;
	}
}
