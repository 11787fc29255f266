package com.galtador.scadasoft.data.exchange.entity.alarm;

import com.galtador.hv.data_v1.alarm.AbstractAlarmType;
import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de données pour beans JAXB
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScsAlmCommonType", propOrder = {
    "acknowledgerequired",
    "defaultImage",
    "dsseventtype",
    "equipmentType",
    "equipmentname",
    "functionalcategory",
    "geographicalcategory",
    "hidden",
    "severity",
    "shelve",
    "theme",
    "user1",
    "user2",
    "userid",
    "value",
    "valuestate"
})
@XmlSeeAlso({
    // @XmlSeeAlso brings both subclasses into any JAXB context built from this class, so an
    // instance of either one can be marshalled where ScsAlmCommonType is expected.
    SCADAsoftAlarmType.class,
    ScseventType.class
})
public class ScsAlmCommonType
    extends AbstractAlarmType
    implements Serializable
{

    // A subclass writes these sixteen elements first, in this propOrder, and then its own
    // elements.
    protected IntAttributeType acknowledgerequired;
    protected StringAttributeType defaultImage;
    protected StringAttributeType dsseventtype;
    protected StringAttributeType equipmentType;
    protected StringAttributeType equipmentname;
    protected IntAttributeType functionalcategory;
    protected IntAttributeType geographicalcategory;
    protected IntAttributeType hidden;
    // severity, hidden, shelve and theme are IntAttributeType wrappers, so an absent one reads as
    // null, not 0.
    protected IntAttributeType severity;
    protected IntAttributeType shelve;
    protected IntAttributeType theme;
    protected StringAttributeType user1;
    protected StringAttributeType user2;
    protected IntAttributeType userid;
    // The field named value is a StringAttributeType element; in setValue the parameter of the
    // same name hides it, which is why that setter assigns through this.
    protected StringAttributeType value;
    protected IntAttributeType valuestate;

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getAcknowledgerequired() {
        return acknowledgerequired;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setAcknowledgerequired(IntAttributeType value) {
        this.acknowledgerequired = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getDefaultImage() {
        return defaultImage;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setDefaultImage(StringAttributeType value) {
        this.defaultImage = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getDsseventtype() {
        return dsseventtype;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setDsseventtype(StringAttributeType value) {
        this.dsseventtype = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEquipmentType() {
        return equipmentType;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEquipmentType(StringAttributeType value) {
        this.equipmentType = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEquipmentname() {
        return equipmentname;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEquipmentname(StringAttributeType value) {
        this.equipmentname = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getFunctionalcategory() {
        return functionalcategory;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setFunctionalcategory(IntAttributeType value) {
        this.functionalcategory = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getGeographicalcategory() {
        return geographicalcategory;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setGeographicalcategory(IntAttributeType value) {
        this.geographicalcategory = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getHidden() {
        return hidden;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setHidden(IntAttributeType value) {
        this.hidden = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getSeverity() {
        return severity;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setSeverity(IntAttributeType value) {
        this.severity = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getShelve() {
        return shelve;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setShelve(IntAttributeType value) {
        this.shelve = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getTheme() {
        return theme;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setTheme(IntAttributeType value) {
        this.theme = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getUser1() {
        return user1;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setUser1(StringAttributeType value) {
        this.user1 = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getUser2() {
        return user2;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setUser2(StringAttributeType value) {
        this.user2 = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getUserid() {
        return userid;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setUserid(IntAttributeType value) {
        this.userid = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getValue() {
        return value;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setValue(StringAttributeType value) {
        // this. is required, since without it the parameter would be assigned to itself and the
        // field would not change.
        this.value = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getValuestate() {
        return valuestate;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setValuestate(IntAttributeType value) {
        this.valuestate = value;
    }

}
