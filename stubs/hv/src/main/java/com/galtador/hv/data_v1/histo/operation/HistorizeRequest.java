// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.histo.operation;

import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks the HV historian to store entity states (e.g. events read from SCADAsoft).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "entity" })
@XmlRootElement(name = "HistorizeRequest")
public class HistorizeRequest extends AbstractOperationRequestType
{
	private static final long serialVersionUID = 1L;

	protected List<AbstractEntityStatusesType> entity;

	/** Live list, created on first access. */
	public List<AbstractEntityStatusesType> getEntity()
	{
		if (entity == null)
			entity = new ArrayList<AbstractEntityStatusesType>();
		return entity;
	}
}
