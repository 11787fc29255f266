// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

public class ValueListOperandType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ValueListType valueList;

	public ValueListType getValueList()
	{
		return valueList;
	}

	public void setValueList(ValueListType value)
	{
		valueList = value;
	}
}
