package com.galtador.scadasoft.data.config.equipment.configuration;

import com.galtador.hv.data_v1.equipment.configuration.AbstractEquipmentType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java for SCSEquipmentType complex type.</p>
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * 
 * <pre>
 * &lt;complexType name="SCSEquipmentType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.galtador.com/hv/data_v1/equipment/configuration}AbstractEquipmentType">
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
@XmlType(name = "SCSEquipmentType")
@XmlSeeAlso({ BasicEquipmentType.class, SCSSCADAEqptType.class, SCSFEPType.class })
public class SCSEquipmentType
    extends AbstractEquipmentType
    implements Serializable
{

}
