package com.galtador.scadasoft.data.config.equipment;

import com.galtador.hv.data_v1.attribute.IntAttributeType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Its two elements are written after all inherited ones, because JAXB writes superclass
 * properties first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCSFEPStatusesType", propOrder = {
    "comState",
    "spyMode"
})
public class SCSFEPStatusesType
    extends SCSEquipmentStatusesType
    implements Serializable
{

    // This field is null until it is set. A null value is left out of the written XML.
    protected IntAttributeType comState;
    protected IntAttributeType spyMode;

    /**
     * COMSTATE Gets the value of the comState property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getComState() {
        // Returns the stored reference itself, without a copy.
        return comState;
    }

    /**
     * Sets the value of the comState property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setComState(IntAttributeType value) {
        // Accepts null, which drops comState from the next marshal.
        this.comState = value;
    }

    /**
     * SPYMODE Gets the value of the spyMode property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getSpyMode() {
        // Returns null when the XML did not contain spyMode.
        return spyMode;
    }

    /**
     * Sets the value of the spyMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setSpyMode(IntAttributeType value) {
        // Stores the reference as given, with no range check.
        this.spyMode = value;
    }

}
