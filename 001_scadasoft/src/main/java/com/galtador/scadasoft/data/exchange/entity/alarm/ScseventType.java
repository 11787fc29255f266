package com.galtador.scadasoft.data.exchange.entity.alarm;

import com.galtador.hv.data_v1.attribute.DateTimeAttributeType;
import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de données pour beans JAXB
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScseventType", propOrder = {
    "acquisitiondate",
    "alarmid",
    "environment",
    "equipmentdate",
    "message",
    "scstime"
})
public class ScseventType
    extends ScsAlmCommonType
    implements Serializable
{

    // These six elements come after the sixteen inherited from ScsAlmCommonType in the XML
    // sequence.
    protected DateTimeAttributeType acquisitiondate;
    protected IntAttributeType alarmid;
    protected StringAttributeType environment;
    protected DateTimeAttributeType equipmentdate;
    protected StringAttributeType message;
    protected DateTimeAttributeType scstime;

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public DateTimeAttributeType getAcquisitiondate() {
        return acquisitiondate;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public void setAcquisitiondate(DateTimeAttributeType value) {
        this.acquisitiondate = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getAlarmid() {
        return alarmid;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setAlarmid(IntAttributeType value) {
        this.alarmid = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEnvironment() {
        return environment;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEnvironment(StringAttributeType value) {
        this.environment = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public DateTimeAttributeType getEquipmentdate() {
        return equipmentdate;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public void setEquipmentdate(DateTimeAttributeType value) {
        this.equipmentdate = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getMessage() {
        return message;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setMessage(StringAttributeType value) {
        this.message = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public DateTimeAttributeType getScstime() {
        return scstime;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public void setScstime(DateTimeAttributeType value) {
        this.scstime = value;
    }

}
