// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.alarm.operation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "automaticUnshelvingDate" })
@XmlRootElement(name = "ShelveAlarmRequest")
public class ShelveAlarmRequest extends AbstractAlarmOperationRequestType
{
	private static final long serialVersionUID = 1L;

	/** Optional: when the alarm is unshelved automatically. */
	protected XMLGregorianCalendar automaticUnshelvingDate;

	public XMLGregorianCalendar getAutomaticUnshelvingDate()
	{
		return automaticUnshelvingDate;
	}

	public void setAutomaticUnshelvingDate(XMLGregorianCalendar value)
	{
		automaticUnshelvingDate = value;
	}
}
