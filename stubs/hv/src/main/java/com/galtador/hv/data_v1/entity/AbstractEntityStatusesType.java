// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of every entity statuses bean. The id is an XML attribute, so subclasses keep their own element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractEntityStatusesType")
public abstract class AbstractEntityStatusesType implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute
	protected String id;

	public String getId()
	{
		return id;
	}

	public void setId(String value)
	{
		id = value;
	}
}
