package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation Request to change the equipment tagging.
 * 
 * <p>Classe Java pour OpEqpChangeEqpTagRequest complex type.</p>
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.galtador.com/hv/data_v1/equipment/operation}AbstractEquipmentOperationRequestType">
 *       &lt;sequence>
 *         &lt;element name="eqpId"/>
 *         &lt;element name="newTaggingStatus"/>
 *         &lt;element name="taggingLabel1"/>
 *         &lt;element name="taggingLabel2"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "eqpId", "newTaggingStatus", "taggingLabel1", "taggingLabel2" })
@XmlRootElement(name = "OpEqpChangeEqpTagRequest")
public class OpEqpChangeEqpTagRequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // The field names must match the propOrder list exactly. Renaming one without updating that
   // list makes JAXB fail when the context is built.
   @XmlElement(required = true)
   protected String eqpId;
   // A missing element unmarshals to 0, and 0 is always marshalled, because an int cannot be null.
   protected int newTaggingStatus;
   // Both labels are marked required, yet either may be null in memory. Only validation against
   // the schema enforces their presence.
   @XmlElement(required = true)
   protected String taggingLabel1;
   @XmlElement(required = true)
   protected String taggingLabel2;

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
      // JAXB bypasses these accessors because of field access, so they hold no rules of their own
      // and any checks must live elsewhere.
      eqpId = value;
   }

   /**
    * Obtient la valeur de la propriété newTaggingStatus.
    * 
    */
   public int getNewTaggingStatus()
   {
      return newTaggingStatus;
   }

   /**
    * Définit la valeur de la propriété newTaggingStatus.
    * 
    */
   public void setNewTaggingStatus(int value)
   {
      newTaggingStatus = value;
   }

   /**
    * Obtient la valeur de la propriété taggingLabel1.
    * 
    * @return
    *     possible object is
    *     {@link String }
    *     
    */
   public String getTaggingLabel1()
   {
      return taggingLabel1;
   }

   /**
    * Définit la valeur de la propriété taggingLabel1.
    * 
    * @param value
    *     allowed object is
    *     {@link String }
    *     
    */
   public void setTaggingLabel1(String value)
   {
      taggingLabel1 = value;
   }

   /**
    * Obtient la valeur de la propriété taggingLabel2.
    * 
    * @return
    *     possible object is
    *     {@link String }
    *     
    */
   public String getTaggingLabel2()
   {
      return taggingLabel2;
   }

   /**
    * Définit la valeur de la propriété taggingLabel2.
    * 
    * @param value
    *     allowed object is
    *     {@link String }
    *     
    */
   public void setTaggingLabel2(String value)
   {
      taggingLabel2 = value;
   }

}
