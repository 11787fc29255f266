// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.operation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A request on one entity, sent by an operator.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractEntityOperationRequestType", propOrder = { "entityID", "operatorID" })
public abstract class AbstractEntityOperationRequestType extends AbstractOperationRequestType
{
	private static final long serialVersionUID = 1L;

	protected String entityID;
	protected String operatorID;

	public String getEntityID()
	{
		return entityID;
	}

	public void setEntityID(String value)
	{
		entityID = value;
	}

	public String getOperatorID()
	{
		return operatorID;
	}

	public void setOperatorID(String value)
	{
		operatorID = value;
	}
}
