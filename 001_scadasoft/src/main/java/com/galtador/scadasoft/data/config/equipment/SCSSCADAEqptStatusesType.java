package com.galtador.scadasoft.data.config.equipment;

import com.galtador.hv.data_v1.attribute.FloatAttributeType;
import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The order is fixed. Each aiN element is followed by its aiNInfo, each diN by its diNInfo, and
 * then come eqpType, eqptInfo, func and geo. A new field must be added to this list and declared,
 * in a matching position, or the JAXB context will not build. These 28 elements are written after
 * the inherited ones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SCSSCADAEqptStatusesType", propOrder = {
    "ai1",
    "ai1Info",
    "ai2",
    "ai2Info",
    "ai3",
    "ai3Info",
    "ai4",
    "ai4Info",
    "ai5",
    "ai5Info",
    "ai6",
    "ai6Info",
    "di1",
    "di1Info",
    "di2",
    "di2Info",
    "di3",
    "di3Info",
    "di4",
    "di4Info",
    "di5",
    "di5Info",
    "di6",
    "di6Info",
    "eqpType",
    "eqptInfo",
    "func",
    "geo"
})
public class SCSSCADAEqptStatusesType
    extends SCSEquipmentStatusesType
    implements Serializable
{

    // The ai1 to ai6 inputs are floats, while di1 to di6 are integers. Each one has a string Info
    // companion that is stored separately. Nothing in this class keeps a value in step with its
    // Info.
    protected FloatAttributeType ai1;
    protected StringAttributeType ai1Info;
    protected FloatAttributeType ai2;
    protected StringAttributeType ai2Info;
    protected FloatAttributeType ai3;
    protected StringAttributeType ai3Info;
    protected FloatAttributeType ai4;
    protected StringAttributeType ai4Info;
    protected FloatAttributeType ai5;
    protected StringAttributeType ai5Info;
    protected FloatAttributeType ai6;
    protected StringAttributeType ai6Info;
    protected IntAttributeType di1;
    protected StringAttributeType di1Info;
    protected IntAttributeType di2;
    protected StringAttributeType di2Info;
    protected IntAttributeType di3;
    protected StringAttributeType di3Info;
    protected IntAttributeType di4;
    protected StringAttributeType di4Info;
    protected IntAttributeType di5;
    protected StringAttributeType di5Info;
    protected IntAttributeType di6;
    protected StringAttributeType di6Info;
    // The eqpType field here is separate from eqptInfo. Both are independent string attributes.
    protected StringAttributeType eqpType;
    protected StringAttributeType eqptInfo;
    // The func and geo fields are stored separately from the inherited functionalcategory and
    // geographicalcategory. Setting one pair never changes the other pair.
    protected IntAttributeType func;
    protected IntAttributeType geo;

    /**
     * AI1 Gets the value of the ai1 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi1() {
        // This getter and all the accessors below are plain field reads and writes. They do no
        // copy, no null check and no validation, so absent XML elements come back as null.
        return ai1;
    }

    /**
     * Sets the value of the ai1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi1(FloatAttributeType value) {
        // Stores the reference as given. Passing null drops ai1 from the next marshal.
        this.ai1 = value;
    }

    /**
     * AI1Info Gets the value of the ai1Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi1Info() {
        return ai1Info;
    }

    /**
     * Sets the value of the ai1Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi1Info(StringAttributeType value) {
        this.ai1Info = value;
    }

    /**
     * AI2 Gets the value of the ai2 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi2() {
        return ai2;
    }

    /**
     * Sets the value of the ai2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi2(FloatAttributeType value) {
        this.ai2 = value;
    }

    /**
     * AI2Info Gets the value of the ai2Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi2Info() {
        return ai2Info;
    }

    /**
     * Sets the value of the ai2Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi2Info(StringAttributeType value) {
        this.ai2Info = value;
    }

    /**
     * AI3 Gets the value of the ai3 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi3() {
        return ai3;
    }

    /**
     * Sets the value of the ai3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi3(FloatAttributeType value) {
        this.ai3 = value;
    }

    /**
     * AI3Info Gets the value of the ai3Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi3Info() {
        return ai3Info;
    }

    /**
     * Sets the value of the ai3Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi3Info(StringAttributeType value) {
        this.ai3Info = value;
    }

    /**
     * AI4 Gets the value of the ai4 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi4() {
        return ai4;
    }

    /**
     * Sets the value of the ai4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi4(FloatAttributeType value) {
        this.ai4 = value;
    }

    /**
     * AI4Info Gets the value of the ai4Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi4Info() {
        return ai4Info;
    }

    /**
     * Sets the value of the ai4Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi4Info(StringAttributeType value) {
        this.ai4Info = value;
    }

    /**
     * AI5 Gets the value of the ai5 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi5() {
        return ai5;
    }

    /**
     * Sets the value of the ai5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi5(FloatAttributeType value) {
        this.ai5 = value;
    }

    /**
     * AI5Info Gets the value of the ai5Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi5Info() {
        return ai5Info;
    }

    /**
     * Sets the value of the ai5Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi5Info(StringAttributeType value) {
        this.ai5Info = value;
    }

    /**
     * AI6 Gets the value of the ai6 property.
     * 
     * @return possible object is
     *         {@link FloatAttributeType }
     * 
     */
    public FloatAttributeType getAi6() {
        return ai6;
    }

    /**
     * Sets the value of the ai6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link FloatAttributeType }
     * 
     */
    public void setAi6(FloatAttributeType value) {
        this.ai6 = value;
    }

    /**
     * AI6Info Gets the value of the ai6Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getAi6Info() {
        return ai6Info;
    }

    /**
     * Sets the value of the ai6Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setAi6Info(StringAttributeType value) {
        this.ai6Info = value;
    }

    /**
     * DI1 Gets the value of the di1 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi1() {
        // The di values use IntAttributeType, so a reader that expects a float there is given a
        // different wrapper type.
        return di1;
    }

    /**
     * Sets the value of the di1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi1(IntAttributeType value) {
        this.di1 = value;
    }

    /**
     * DI1Info Gets the value of the di1Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi1Info() {
        return di1Info;
    }

    /**
     * Sets the value of the di1Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi1Info(StringAttributeType value) {
        this.di1Info = value;
    }

    /**
     * DI2 Gets the value of the di2 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi2() {
        return di2;
    }

    /**
     * Sets the value of the di2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi2(IntAttributeType value) {
        this.di2 = value;
    }

    /**
     * DI2Info Gets the value of the di2Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi2Info() {
        return di2Info;
    }

    /**
     * Sets the value of the di2Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi2Info(StringAttributeType value) {
        this.di2Info = value;
    }

    /**
     * DI3 Gets the value of the di3 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi3() {
        return di3;
    }

    /**
     * Sets the value of the di3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi3(IntAttributeType value) {
        this.di3 = value;
    }

    /**
     * DI3Info Gets the value of the di3Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi3Info() {
        return di3Info;
    }

    /**
     * Sets the value of the di3Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi3Info(StringAttributeType value) {
        this.di3Info = value;
    }

    /**
     * DI4 Gets the value of the di4 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi4() {
        return di4;
    }

    /**
     * Sets the value of the di4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi4(IntAttributeType value) {
        this.di4 = value;
    }

    /**
     * DI4Info Gets the value of the di4Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi4Info() {
        return di4Info;
    }

    /**
     * Sets the value of the di4Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi4Info(StringAttributeType value) {
        this.di4Info = value;
    }

    /**
     * DI5 Gets the value of the di5 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi5() {
        return di5;
    }

    /**
     * Sets the value of the di5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi5(IntAttributeType value) {
        this.di5 = value;
    }

    /**
     * DI5Info Gets the value of the di5Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi5Info() {
        return di5Info;
    }

    /**
     * Sets the value of the di5Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi5Info(StringAttributeType value) {
        this.di5Info = value;
    }

    /**
     * DI6 Gets the value of the di6 property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getDi6() {
        return di6;
    }

    /**
     * Sets the value of the di6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setDi6(IntAttributeType value) {
        this.di6 = value;
    }

    /**
     * DI6Info Gets the value of the di6Info property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getDi6Info() {
        return di6Info;
    }

    /**
     * Sets the value of the di6Info property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setDi6Info(StringAttributeType value) {
        this.di6Info = value;
    }

    /**
     * EqpType Gets the value of the eqpType property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getEqpType() {
        return eqpType;
    }

    /**
     * Sets the value of the eqpType property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setEqpType(StringAttributeType value) {
        this.eqpType = value;
    }

    /**
     * EQPTINFO Gets the value of the eqptInfo property.
     * 
     * @return possible object is
     *         {@link StringAttributeType }
     * 
     */
    public StringAttributeType getEqptInfo() {
        return eqptInfo;
    }

    /**
     * Sets the value of the eqptInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     * 
     */
    public void setEqptInfo(StringAttributeType value) {
        this.eqptInfo = value;
    }

    /**
     * FUNC Gets the value of the func property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getFunc() {
        return func;
    }

    /**
     * Sets the value of the func property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setFunc(IntAttributeType value) {
        this.func = value;
    }

    /**
     * GEO Gets the value of the geo property.
     * 
     * @return possible object is
     *         {@link IntAttributeType }
     * 
     */
    public IntAttributeType getGeo() {
        return geo;
    }

    /**
     * Sets the value of the geo property.
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     * 
     */
    public void setGeo(IntAttributeType value) {
        this.geo = value;
    }

}
