package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A range item that yields a string value when the input falls in its range.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeItemToString")
public class RangeItemToString
    extends RangeItem
{

    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Returns null when the attribute was absent, since JAXB does not enforce required=true when
     * unmarshalling without a schema.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
