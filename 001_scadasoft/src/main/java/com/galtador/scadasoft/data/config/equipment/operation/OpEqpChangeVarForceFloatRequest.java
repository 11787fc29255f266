package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation Request to change the equipment variable FLOAT force status.
 * 
 * <p>Classe Java pour OpEqpChangeVarForceFloatRequest complex type.</p>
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
@XmlRootElement(name = "OpEqpChangeVarForceFloatRequest")
public class OpEqpChangeVarForceFloatRequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // Element order on the wire follows propOrder: eqpId, newForceStatus, variableName, newValue.
   // Reordering these fields changes nothing on the wire.
   @XmlElement(required = true)
   protected String eqpId;
   // This is a primitive, so it defaults to 0 both when unset and when its element is absent.
   protected int newForceStatus;
   @XmlElement(required = true)
   protected String variableName;
   // The value is a 32-bit float, so decimal input is rounded. For example, 0.1 is stored as
   // roughly 0.100000001, though JAXB writes it back as 0.1.
   protected float newValue;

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
   public float getNewValue()
   {
      return newValue;
   }

   /**
    * Définit la valeur de la propriété newValue.
    * 
    */
   public void setNewValue(float value)
   {
      // JAXB sets the field directly on unmarshalling, so this setter is not on that path.
      newValue = value;
   }

}
