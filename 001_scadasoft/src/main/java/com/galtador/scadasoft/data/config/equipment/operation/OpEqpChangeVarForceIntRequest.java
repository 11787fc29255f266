package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation Request to change the equipment variable INTEGER force status.
 * 
 * <p>Classe Java pour OpEqpChangeVarForceIntRequest complex type.</p>
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.galtador.com/hv/data_v1/equipment/operation}AbstractEquipmentOperationRequestType">
 *       &lt;sequence>
 *         &lt;element name="eqpId"/>
 *         &lt;element name="newForceStatus"/>
 *         &lt;element name="variableName"/>
 *         &lt;element name="newValue"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "eqpId", "newForceStatus", "variableName", "newValue" })
@XmlRootElement(name = "OpEqpChangeVarForceIntRequest")
public class OpEqpChangeVarForceIntRequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // The field set and order are the same as the float variant; only newValue is an int here. Keep
   // the two in step when changing either.
   @XmlElement(required = true)
   protected String eqpId;
   // This is a primitive int, so a missing element reads as 0 and is indistinguishable from an
   // explicit 0.
   protected int newForceStatus;
   @XmlElement(required = true)
   protected String variableName;
   // The full int range passes through unchecked. Any bound on the value is left to the receiver.
   protected int newValue;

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
      // With field access, JAXB skips this setter during unmarshalling, so validation added here
      // covers only direct callers.
      eqpId = value;
   }

   /**
    * Obtient la valeur de la propriété newForceStatus.
    * 
    */
   public int getNewForceStatus()
   {
      return newForceStatus;
   }

   /**
    * Définit la valeur de la propriété newForceStatus.
    * 
    */
   public void setNewForceStatus(int value)
   {
      newForceStatus = value;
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

   /**
    * Obtient la valeur de la propriété newValue.
    * 
    */
   public int getNewValue()
   {
      return newValue;
   }

   /**
    * Définit la valeur de la propriété newValue.
    * 
    */
   public void setNewValue(int value)
   {
      newValue = value;
   }

}
