// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DoubleAttributeType")
public class DoubleAttributeType extends AbstractAttributeType
{
	private static final long serialVersionUID = 1L;

	protected Double value;

	public Double getValue()
	{
		return value;
	}

	public void setValue(Double v)
	{
		value = v;
	}
}
