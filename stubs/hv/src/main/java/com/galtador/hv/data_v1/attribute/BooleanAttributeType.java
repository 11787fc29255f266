// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanAttributeType")
public class BooleanAttributeType extends AbstractAttributeType
{
	private static final long serialVersionUID = 1L;

	protected Boolean value;

	public Boolean getValue()
	{
		return value;
	}

	public void setValue(Boolean v)
	{
		value = v;
	}
}
