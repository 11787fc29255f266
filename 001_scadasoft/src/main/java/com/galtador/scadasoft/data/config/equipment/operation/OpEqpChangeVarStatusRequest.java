package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation Request to change the equipment variable status.
 * 
 * <p>Classe Java pour OpEqpChangeVarStatusRequest complex type.</p>
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.galtador.com/hv/data_v1/equipment/operation}AbstractEquipmentOperationRequestType">
 *       &lt;sequence>
 *         &lt;element name="eqpId"/>
 *         &lt;element name="newValidityStatus"/>
 *         &lt;element name="variableName"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "eqpId", "newValidityStatus", "variableName" })
@XmlRootElement(name = "OpEqpChangeVarStatusRequest")
public class OpEqpChangeVarStatusRequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // Order on the wire is eqpId, newValidityStatus, variableName, as fixed by propOrder rather
   // than by field order.
   @XmlElement(required = true)
   protected String eqpId;
   // This is a primitive, so 0 serves both as the default and as the value read when the element
   // is missing. Nothing constrains its range.
   protected int newValidityStatus;
   // Marked required for the schema only. The field may still hold null, and JAXB does not reject
   // that when marshalling.
   @XmlElement(required = true)
   protected String variableName;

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
      // JAXB assigns the field directly under field access and never passes through this setter.
      eqpId = value;
   }

   /**
    * Obtient la valeur de la propriété newValidityStatus.
    * 
    */
   public int getNewValidityStatus()
   {
      return newValidityStatus;
   }

   /**
    * Définit la valeur de la propriété newValidityStatus.
    * 
    */
   public void setNewValidityStatus(int value)
   {
      newValidityStatus = value;
   }

   /**
    * Obtient la valeur de la propriété variableName.
    * 
    * @return
    *     possible object is
    *     {@link String }
    *     
    */
   public String getVariableName()
   {
      return variableName;
   }

   /**
    * Définit la valeur de la propriété variableName.
    * 
    * @param value
    *     allowed object is
    *     {@link String }
    *     
    */
   public void setVariableName(String value)
   {
      variableName = value;
   }

}
