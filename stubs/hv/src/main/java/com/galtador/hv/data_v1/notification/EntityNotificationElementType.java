// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.notification;

import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One entity of a notification and what happened to it. The entity is held by reference.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityNotificationElementType", propOrder = { "modificationType", "entity" })
public class EntityNotificationElementType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ElementModificationType modificationType;
	protected AbstractEntityStatusesType entity;

	public ElementModificationType getModificationType()
	{
		return modificationType;
	}

	public void setModificationType(ElementModificationType value)
	{
		modificationType = value;
	}

	public AbstractEntityStatusesType getEntity()
	{
		return entity;
	}

	public void setEntity(AbstractEntityStatusesType value)
	{
		entity = value;
	}
}
