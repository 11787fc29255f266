// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.equipment;

import com.galtador.hv.data_v1.attribute.BooleanAttributeType;
import com.galtador.hv.data_v1.entity.AbstractConfiguredEntityStatusesType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractEquipmentStatusesType")
public abstract class AbstractEquipmentStatusesType extends AbstractConfiguredEntityStatusesType
{
	private static final long serialVersionUID = 1L;

	/** Set by the connector when the equipment is (no longer) supervised. */
	protected BooleanAttributeType online;

	public BooleanAttributeType getOnline()
	{
		return online;
	}

	public void setOnline(BooleanAttributeType value)
	{
		online = value;
	}
}
