// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.alarm.operation;

import com.galtador.hv.data_v1.operation.AbstractEntityOperationRequestType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Operator action on one alarm (the entity id is the alarm id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractAlarmOperationRequestType", propOrder = { "comment", "serviceOwnerID" })
public abstract class AbstractAlarmOperationRequestType extends AbstractEntityOperationRequestType
{
	private static final long serialVersionUID = 1L;

	protected String comment;
	protected String serviceOwnerID;

	public String getComment()
	{
		return comment;
	}

	public void setComment(String value)
	{
		comment = value;
	}

	public String getServiceOwnerID()
	{
		return serviceOwnerID;
	}

	public void setServiceOwnerID(String value)
	{
		serviceOwnerID = value;
	}
}
