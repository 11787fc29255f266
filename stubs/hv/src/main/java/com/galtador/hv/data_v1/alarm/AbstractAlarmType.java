// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.alarm;

import com.galtador.hv.data_v1.attribute.StringAttributeType;
import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractAlarmType")
public abstract class AbstractAlarmType extends AbstractEntityStatusesType
{
	private static final long serialVersionUID = 1L;

	protected StringAttributeType serviceOwnerID;
	protected StringAttributeType sourceID;

	public StringAttributeType getServiceOwnerID()
	{
		return serviceOwnerID;
	}

	public void setServiceOwnerID(StringAttributeType value)
	{
		serviceOwnerID = value;
	}

	public StringAttributeType getSourceID()
	{
		return sourceID;
	}

	public void setSourceID(StringAttributeType value)
	{
		sourceID = value;
	}
}
