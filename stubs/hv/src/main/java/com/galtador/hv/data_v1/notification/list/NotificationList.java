// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.notification.list;

import com.galtador.hv.data_v1.notification.EntityNotificationElementType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "entityNotificationElement" })
@XmlRootElement(name = "NotificationList")
public class NotificationList implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<EntityNotificationElementType> entityNotificationElement;

	/** Live list, created on first access. */
	public List<EntityNotificationElementType> getEntityNotificationElement()
	{
		if (entityNotificationElement == null)
			entityNotificationElement = new ArrayList<EntityNotificationElementType>();
		return entityNotificationElement;
	}
}
