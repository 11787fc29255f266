package com.galtador.scadasoft.data.config.equipment.operation;

import com.galtador.hv.data_v1.equipment.operation.AbstractEquipmentOperationRequestType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour OpSCADARequest complex type.</p>
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.</p>
 * 
 * <pre>
 * &lt;complexType name="">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.galtador.com/hv/data_v1/equipment/operation}AbstractEquipmentOperationRequestType">
 *       &lt;sequence>
 *         &lt;element name="action" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "action" })
@XmlRootElement(name = "OpSCADARequest")
public class OpSCADARequest
    extends AbstractEquipmentOperationRequestType
    implements Serializable
{

   // The only element of this request is a free string, and nothing here restricts its content.
   // required affects the schema and validation only, so null is still possible.
   @XmlElement(required = true)
   protected String action;

   /**
    * Obtient la valeur de la propriété action.
    * 
    * @return
    *     possible object is
    *     {@link String }
    *     
    */
   public String getAction()
   {
      return action;
   }

   /**
    * Définit la valeur de la propriété action.
    * 
    * @param value
    *     allowed object is
    *     {@link String }
    *     
    */
   public void setAction(String value)
   {
      // Unmarshalling sets the field directly, so this setter does not run on that path.
      action = value;
   }

}
