package com.galtador.scadasoft.data.config.equipment.configuration;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour BasicEquipmentType complex type.</p>
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * 
 * <pre>
 * &lt;complexType name="BasicEquipmentType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.galtador.com/scadasoft/data/config/equipment/configuration}SCSEquipmentType">
 *       &lt;sequence>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicEquipmentType")
public class BasicEquipmentType
    extends SCSEquipmentType
    implements Serializable
{

}
