package com.galtador.scadasoft.data.exchange.entity.alarm;

import com.galtador.hv.data_v1.alarm.AbstractAlarmType;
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
@XmlType(name = "ScsListType", propOrder = {
    "data",
    "dbpath",
    "func",
    "geo",
    "listname"
})
public class ScsListType
    extends AbstractAlarmType
    implements Serializable
{

    // Elements are written in propOrder order: data, dbpath, func, geo, listname.
    protected StringAttributeType data;
    protected StringAttributeType dbpath;
    // func and geo are IntAttributeType wrappers, so an absent element reads as null rather than
    // 0.
    protected IntAttributeType func;
    protected IntAttributeType geo;
    protected StringAttributeType listname;

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getData() {
        return data;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setData(StringAttributeType value) {
        this.data = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getDbpath() {
        return dbpath;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setDbpath(StringAttributeType value) {
        this.dbpath = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getFunc() {
        return func;
    }

    /**
     * Defines its value from jaxb schema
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
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link IntAttributeType }
     *     
     */
    public IntAttributeType getGeo() {
        return geo;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link IntAttributeType }
     *     
     */
    public void setGeo(IntAttributeType value) {
        this.geo = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getListname() {
        return listname;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setListname(StringAttributeType value) {
        this.listname = value;
    }

}
