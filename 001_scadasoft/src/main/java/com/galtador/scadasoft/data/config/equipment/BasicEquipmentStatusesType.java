/*
 * Maps the XML type BasicEquipmentStatusesType, which adds no elements and so carries only the
 * status elements inherited from SCSEquipmentStatusesType.
 */
package com.galtador.scadasoft.data.config.equipment;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicEquipmentStatusesType")
public class BasicEquipmentStatusesType
    extends SCSEquipmentStatusesType
    implements Serializable
{


}
