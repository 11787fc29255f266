package com.galtador.scadasoft.data.exchange.entity.alarm;

import com.galtador.hv.data_v1.alarm.AbstractAlarmType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type de données pour beans JAXB
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationLongNotifType", propOrder = {
    "opeId",
    "data"
})
public class OperationLongNotifType
    extends AbstractAlarmType
    implements Serializable
{

    // Both fields are written in propOrder order, opeId then data, and either one may be absent,
    // leaving it null.
    protected StringAttributeType opeId;
    protected StringAttributeType data;

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getOpeId() {
        return opeId;
    }

    /**
     * Defines its value from jaxb schema
     * 
     * @param value
     *     allowed object is
     *     {@link StringAttributeType }
     *     
     */
    public void setOpeId(StringAttributeType value) {
        this.opeId = value;
    }

    /**
     * Takes its value from jaxb schema
     * 
     * @return
     *     possible object is
     *     {@link StringAttributeType }
     *     
     */
    public StringAttributeType getData() {
        // This data field belongs to this class alone and is unrelated to the data field in
        // ScsListType.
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

}
