package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A range item that yields an integer value when the input falls in its range.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeItemToInteger")
public class RangeItemToInteger
    extends RangeItem
{

    // Boxed, so null means the value attribute was absent.
    @XmlAttribute(name = "value", required = true)
    protected Integer value;

    /**
     * Can return null despite required=true; unboxing it to int then throws NullPointerException,
     * so check before use.
     */
    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

}
