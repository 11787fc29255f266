package com.galtador.scadasoft.data.config.equipment;

import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;
import com.galtador.hv.data_v1.equipment.AbstractEquipmentStatusesType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder list must name every bound field exactly once, or the JAXB context fails to build.
 * It also fixes the element order in the XML this class writes. Subclasses add their own elements
 * after these fifteen.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCSEquipmentStatusesType", propOrder = {
    "validity",
    "alarm",
    "needack",
    "eqpName",
    "tagstatus",
    "inhibsynthesis",
    "reservedBy",
    "tag1Label",
    "tag2Label",
    "dataGroup",
    "alarmSeveritySynthesis",
    "hdvValue",
    "hdvFlag",
    "functionalcategory",
    "geographicalcategory"
})
@XmlSeeAlso({
    // These subclasses are listed so that one JAXB context built on this base type also knows
    // them. Then an xsi:type in the XML can pick the right subclass. A new subclass must be added
    // here as well as to ObjectFactory.
    SCSSCADAEqptStatusesType.class,
    SCSFEPStatusesType.class,
    BasicEquipmentStatusesType.class
})
public class SCSEquipmentStatusesType
    extends AbstractEquipmentStatusesType
    implements Serializable
{

    // Every field is bound directly because access is by field. Its name is the XML element name
    // and must match its propOrder entry.
    protected IntAttributeType validity;
    protected IntAttributeType alarm;
    protected IntAttributeType needack;
    // Text attributes are kept apart from the integer ones by their wrapper type. Changing a
    // field's type changes the schema type of its element.
    protected StringAttributeType eqpName;
    protected IntAttributeType tagstatus;
    protected IntAttributeType inhibsynthesis;
    protected StringAttributeType reservedBy;
    protected StringAttributeType tag1Label;
    protected StringAttributeType tag2Label;
    protected StringAttributeType dataGroup;
    // Like all the fields here, this stays null unless it is set, and a null field is left out of
    // the written XML.
    protected IntAttributeType alarmSeveritySynthesis;
    protected IntAttributeType hdvValue;
    protected IntAttributeType hdvFlag;
    protected IntAttributeType functionalcategory;
    protected IntAttributeType geographicalcategory;

    /**
     * VALIDITY Gets the value of the validity property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getValidity() {
        // Getters here do no null check and make no default. Callers must handle a null for any
        // attribute that was absent in the XML.
        return validity;
    }

    /**
     * Sets the value of the validity property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setValidity(IntAttributeType value) {
        // Setters here store the reference as given, with no validation or copy. Passing null
        // removes the element on the next marshal.
        this.validity = value;
    }

    /**
     * ALARM Gets the value of the alarm property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getAlarm() {
        return alarm;
    }

    /**
     * Sets the value of the alarm property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setAlarm(IntAttributeType value) {
        this.alarm = value;
    }

    /**
     * NEEDACK Gets the value of the needack property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getNeedack() {
        return needack;
    }

    /**
     * Sets the value of the needack property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setNeedack(IntAttributeType value) {
        this.needack = value;
    }

    /**
     * EqpName Gets the value of the eqpName property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getEqpName() {
        // The name is kept in a StringAttributeType wrapper, not a plain String, so it is read
        // through that type's own accessors.
        return eqpName;
    }

    /**
     * Sets the value of the eqpName property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setEqpName(StringAttributeType value) {
        this.eqpName = value;
    }

    /**
     * TAGSTATUS Gets the value of the tagstatus property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getTagstatus() {
        return tagstatus;
    }

    /**
     * Sets the value of the tagstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setTagstatus(IntAttributeType value) {
        this.tagstatus = value;
    }

    /**
     * INHIBSYNTHESIS Gets the value of the inhibsynthesis property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getInhibsynthesis() {
        return inhibsynthesis;
    }

    /**
     * Sets the value of the inhibsynthesis property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setInhibsynthesis(IntAttributeType value) {
        this.inhibsynthesis = value;
    }

    /**
     * ReservedBy Gets the value of the reservedBy property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getReservedBy() {
        // The reservedBy text is held like the other string attributes and may be null when the
        // XML leaves it out.
        return reservedBy;
    }

    /**
     * Sets the value of the reservedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setReservedBy(StringAttributeType value) {
        this.reservedBy = value;
    }

    /**
     * TAG1LABEL Gets the value of the tag1Label property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getTag1Label() {
        return tag1Label;
    }

    /**
     * Sets the value of the tag1Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setTag1Label(StringAttributeType value) {
        this.tag1Label = value;
    }

    /**
     * TAG2LABEL Gets the value of the tag2Label property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getTag2Label() {
        return tag2Label;
    }

    /**
     * Sets the value of the tag2Label property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setTag2Label(StringAttributeType value) {
        this.tag2Label = value;
    }

    /**
     * DATAGROUP Gets the value of the dataGroup property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDataGroup() {
        return dataGroup;
    }

    /**
     * Sets the value of the dataGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDataGroup(StringAttributeType value) {
        this.dataGroup = value;
    }

    /**
     * ALARMSEVERITYSYTHESIS Gets the value of the alarmSeveritySynthesis property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getAlarmSeveritySynthesis() {
        // Holds whatever integer the XML or a caller supplies. Nothing in this class derives it
        // from the alarm field or any other field.
        return alarmSeveritySynthesis;
    }

    /**
     * Sets the value of the alarmSeveritySynthesis property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setAlarmSeveritySynthesis(IntAttributeType value) {
        this.alarmSeveritySynthesis = value;
    }

    /**
     * HDVValue Gets the value of the hdvValue property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getHdvValue() {
        // The hdvValue and hdvFlag fields are independent here. Setting one never changes the
        // other.
        return hdvValue;
    }

    /**
     * Sets the value of the hdvValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setHdvValue(IntAttributeType value) {
        this.hdvValue = value;
    }

    /**
     * HDVFlag Gets the value of the hdvFlag property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getHdvFlag() {
        return hdvFlag;
    }

    /**
     * Sets the value of the hdvFlag property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setHdvFlag(IntAttributeType value) {
        this.hdvFlag = value;
    }

    /**
     * FUNCTIONALCATEGORY Gets the value of the functionalcategory property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getFunctionalcategory() {
        return functionalcategory;
    }

    /**
     * Sets the value of the functionalcategory property.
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
     * GEOGRAPHICALCATEGORY Gets the value of the geographicalcategory property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getGeographicalcategory() {
        return geographicalcategory;
    }

    /**
     * Sets the value of the geographicalcategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setGeographicalcategory(IntAttributeType value) {
        this.geographicalcategory = value;
    }

}
