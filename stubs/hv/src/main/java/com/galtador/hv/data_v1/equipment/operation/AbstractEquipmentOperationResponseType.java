// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.equipment.operation;

import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractEquipmentOperationResponseType")
public abstract class AbstractEquipmentOperationResponseType extends AbstractOperationResponseType
{
	private static final long serialVersionUID = 1L;
}
