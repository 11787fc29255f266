// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.alarm.operation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "clearDate", "resolutionCode" })
@XmlRootElement(name = "AlarmResetRequest")
public class AlarmResetRequest extends AbstractAlarmOperationRequestType
{
	private static final long serialVersionUID = 1L;

	protected XMLGregorianCalendar clearDate;
	protected Integer resolutionCode;

	public XMLGregorianCalendar getClearDate()
	{
		return clearDate;
	}

	public void setClearDate(XMLGregorianCalendar value)
	{
		clearDate = value;
	}

	public Integer getResolutionCode()
	{
		return resolutionCode;
	}

	public void setResolutionCode(Integer value)
	{
		resolutionCode = value;
	}
}
