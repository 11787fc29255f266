/*
 * Lists the four range types and maps each to its XML text, such as OpenClose, and fromValue finds
 * a constant by that text.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RangeType")
@XmlEnum
public enum RangeType {


    
    @XmlEnumValue("OpenOpen")
    OPEN_OPEN("OpenOpen"),

    
    @XmlEnumValue("OpenClose")
    OPEN_CLOSE("OpenClose"),

    
    @XmlEnumValue("CloseOpen")
    CLOSE_OPEN("CloseOpen"),

    
    @XmlEnumValue("CloseClose")
    CLOSE_CLOSE("CloseClose");
    /**
     * The XML spelling differs from name(): for example, OPEN_CLOSE is written OpenClose.
     */
    private final String value;

    RangeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the four constants and compares the exact text. For example, openclose or null matches
     * none, and the method throws IllegalArgumentException with the given text as its message.
     */
    public static RangeType fromValue(String v) {
        for (RangeType c: RangeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
