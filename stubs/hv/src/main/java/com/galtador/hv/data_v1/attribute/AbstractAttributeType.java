// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of all attribute types: a value (in each subclass) with a validity flag and a timestamp in ms.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractAttributeType")
public abstract class AbstractAttributeType implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute
	protected boolean valid;
	@XmlAttribute
	protected long timestamp;

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean value)
	{
		valid = value;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long value)
	{
		timestamp = value;
	}
}
