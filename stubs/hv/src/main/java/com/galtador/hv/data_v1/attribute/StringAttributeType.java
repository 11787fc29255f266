// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringAttributeType")
public class StringAttributeType extends AbstractAttributeType
{
	private static final long serialVersionUID = 1L;

	protected String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String v)
	{
		value = v;
	}
}
