// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTimeAttributeType")
public class DateTimeAttributeType extends AbstractAttributeType
{
	private static final long serialVersionUID = 1L;

	protected XMLGregorianCalendar value;

	public XMLGregorianCalendar getValue()
	{
		return value;
	}

	public void setValue(XMLGregorianCalendar v)
	{
		value = v;
	}
}
