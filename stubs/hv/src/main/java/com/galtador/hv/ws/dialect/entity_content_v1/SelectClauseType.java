// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

/** The status names selected. */
public class SelectClauseType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected NameListType nameList;

	public NameListType getNameList()
	{
		return nameList;
	}

	public void setNameList(NameListType value)
	{
		nameList = value;
	}
}
