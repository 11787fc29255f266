/*
 * Names seven XML value types, from BOOL to DATE, and the XML text of each is the constant name
 * itself.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Type")
@XmlEnum
public enum Type {

    BOOL,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    STRING,
    DATE;

    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so text that is unknown or differs in case throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static Type fromValue(String v) {
        return valueOf(v);
    }

}
