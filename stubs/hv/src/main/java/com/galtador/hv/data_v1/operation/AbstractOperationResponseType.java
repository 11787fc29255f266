// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.operation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of every operation response: the status, plus an optional "return" text that response
 * subclasses inherit (they add no elements of their own).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractOperationResponseType", propOrder = { "status", "_return" })
public abstract class AbstractOperationResponseType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ResponseStatusTypeEnum status;
	@XmlElement(name = "return")
	protected String _return;

	public ResponseStatusTypeEnum getStatus()
	{
		return status;
	}

	public void setStatus(ResponseStatusTypeEnum value)
	{
		status = value;
	}

	public String getReturn()
	{
		return _return;
	}

	public void setReturn(String value)
	{
		_return = value;
	}
}
