package com.galtador.scadasoft.data.exchange.entity.alarm;

import com.galtador.hv.data_v1.alarm.AbstractAlarmType;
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
@XmlType(name = "DpceqpEntryType", propOrder = {
    "scstime",
    "environment",
    "equipmentalias",
    "equipmentlabel",
    "variablename",
    "variablealias",
    "variabletype",
    "inhibitstatus",
    "taggingstatus",
    "tagginglabel1",
    "tagginglabel2",
    "operationdate",
    "operationsource",
    "functionalcategory",
    "geographicalcategory",
    "nominstance",
    "eqptype"
})
public class DpceqpEntryType
    extends AbstractAlarmType
    implements Serializable
{

    // Field order here does not drive XML order; the propOrder list above does, so a renamed or
    // added field must also be named there or JAXB rejects the class when the context is built.
    protected DateTimeAttributeType scstime;
    protected StringAttributeType environment;
    protected StringAttributeType equipmentalias;
    protected StringAttributeType equipmentlabel;
    protected StringAttributeType variablename;
    protected StringAttributeType variablealias;
    protected StringAttributeType variabletype;
    protected IntAttributeType inhibitstatus;
    protected IntAttributeType taggingstatus;
    protected StringAttributeType tagginglabel1;
    protected StringAttributeType tagginglabel2;
    // operationdate and scstime share DateTimeAttributeType but are separate elements, so setting
    // one never fills the other.
    protected DateTimeAttributeType operationdate;
    protected StringAttributeType operationsource;
    // functionalcategory and geographicalcategory repeat names from ScsAlmCommonType, but this
    // class extends AbstractAlarmType directly, so the two never conflict.
    protected IntAttributeType functionalcategory;
    protected IntAttributeType geographicalcategory;
    protected StringAttributeType nominstance;
    protected StringAttributeType eqptype;

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public DateTimeAttributeType getScstime() {
        // Returns the stored reference itself, so changes made through it show up in this object.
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
        // Null is accepted and clears the element from the next marshalled output.
        this.scstime = value;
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
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEquipmentalias() {
        return equipmentalias;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEquipmentalias(StringAttributeType value) {
        this.equipmentalias = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEquipmentlabel() {
        return equipmentlabel;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEquipmentlabel(StringAttributeType value) {
        this.equipmentlabel = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getVariablename() {
        return variablename;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setVariablename(StringAttributeType value) {
        this.variablename = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getVariablealias() {
        return variablealias;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setVariablealias(StringAttributeType value) {
        this.variablealias = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getVariabletype() {
        return variabletype;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setVariabletype(StringAttributeType value) {
        this.variabletype = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getInhibitstatus() {
        return inhibitstatus;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setInhibitstatus(IntAttributeType value) {
        // inhibitstatus and taggingstatus are IntAttributeType wrappers, not int, so an absent
        // status reads as null rather than 0.
        this.inhibitstatus = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getTaggingstatus() {
        return taggingstatus;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setTaggingstatus(IntAttributeType value) {
        this.taggingstatus = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getTagginglabel1() {
        return tagginglabel1;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setTagginglabel1(StringAttributeType value) {
        // tagginglabel1 and tagginglabel2 are independent; filling one does not require the other.
        this.tagginglabel1 = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getTagginglabel2() {
        return tagginglabel2;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setTagginglabel2(StringAttributeType value) {
        this.tagginglabel2 = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public DateTimeAttributeType getOperationdate() {
        return operationdate;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link DateTimeAttributeType }
     *     
     */
    public void setOperationdate(DateTimeAttributeType value) {
        this.operationdate = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getOperationsource() {
        return operationsource;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setOperationsource(StringAttributeType value) {
        this.operationsource = value;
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
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getNominstance() {
        return nominstance;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setNominstance(StringAttributeType value) {
        this.nominstance = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getEqptype() {
        return eqptype;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setEqptype(StringAttributeType value) {
        this.eqptype = value;
    }

}
