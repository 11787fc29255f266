// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.equipment.configuration;

import com.galtador.hv.data_v1.entity.configuration.AbstractConfiguredEntityType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractEquipmentType")
public abstract class AbstractEquipmentType extends AbstractConfiguredEntityType
{
	private static final long serialVersionUID = 1L;
}
