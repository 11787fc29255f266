package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation Request to change the equipment status.
 * 
 * <p>Classe Java pour OpEqpChangeEqpStatusRequest complex type.</p>
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.galtador.com/hv/data_v1/equipment/operation}AbstractEquipmentOperationRequestType">
 *       &lt;sequence>
 *         &lt;element name="eqpId"/>
 *         &lt;element name="newWorkingStatus"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "eqpId", "newWorkingStatus" })
@XmlRootElement(name = "OpEqpChangeEqpStatusRequest")
public class OpEqpChangeEqpStatusRequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // required only shapes the schema and validation. The field may still be null, and JAXB does no
   // check of its own when setting or reading it.
   @XmlElement(required = true)
   protected String eqpId;
   // Being a primitive int, this is always written. An absent element reads back as 0, so 0 cannot
   // be told apart from a missing value.
   protected int newWorkingStatus;

   /**
    * Obtient la valeur de la propriété eqpId.
    * 
    * @return
    *     possible object is
    *     {@link String }
    *     
    */
   public String getEqpId()
   {
      return eqpId;
   }

   /**
    * Définit la valeur de la propriété eqpId.
    * 
    * @param value
    *     allowed object is
    *     {@link String }
    *     
    */
   public void setEqpId(String value)
   {
      // With field access, JAXB writes the field directly and never calls this setter, so logic
      // added here does not run during unmarshalling.
      eqpId = value;
   }

   /**
    * Obtient la valeur de la propriété newWorkingStatus.
    * 
    */
   public int getNewWorkingStatus()
   {
      return newWorkingStatus;
   }

   /**
    * Définit la valeur de la propriété newWorkingStatus.
    * 
    */
   public void setNewWorkingStatus(int value)
   {
      newWorkingStatus = value;
   }

}
