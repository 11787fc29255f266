package com.galtador.scadasoft.data.config.equipment;

import com.galtador.hv.data_v1.attribute.StringAttributeType;
import com.galtador.hv.data_v1.equipment.AbstractEquipmentStatusesType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the state field directly, without calling the getter or setter.
 * Renaming the field changes the XML element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCSEnvironmentStatusesType", propOrder = {
    "state"
})
public class SCSEnvironmentStatusesType
    extends AbstractEquipmentStatusesType
    implements Serializable
{

    // This field is null until it is set or unmarshalled. With field access, JAXB leaves a null
    // field out of the XML it writes.
    protected StringAttributeType state;

    /**
     * STATE Gets the value of the state property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getState() {
        // Returns the stored reference itself, so changes made through it show up in this object.
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setState(StringAttributeType value) {
        // Accepts null, which clears the state. It stores the caller's reference without copying
        // it.
        this.state = value;
    }

}
