/*
 * One interval read from the attributes from, to and type, all optional. When an attribute is
 * missing, the getters substitute the bound strings -INF and INF and the type CLOSE_CLOSE. The
 * bounds stay strings, so parsing them is left to callers.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeItem")
@XmlSeeAlso({
    RangeItemToString.class,
    RangeItemToInteger.class
})
public class RangeItem {

    // Stored as read, and null means the attribute was absent, which getFrom reports as -INF.
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "to")
    protected String to;
    @XmlAttribute(name = "type")
    protected RangeType type;

    
    // For example, an item with only to set gives getFrom() of -INF, so callers cannot tell an
    // explicit -INF from an absent bound.
    public String getFrom() {
        if (from == null) {
            return "-INF";
        } else {
            return from;
        }
    }

    
    public void setFrom(String value) {
        this.from = value;
    }

    
    // Returns INF when the to attribute is absent or was set to null.
    public String getTo() {
        if (to == null) {
            return "INF";
        } else {
            return to;
        }
    }

    
    public void setTo(String value) {
        this.to = value;
    }

    
    // Returns CLOSE_CLOSE when no type attribute was read or it was set to null.
    public RangeType getType() {
        if (type == null) {
            return RangeType.CLOSE_CLOSE;
        } else {
            return type;
        }
    }

    
    public void setType(RangeType value) {
        this.type = value;
    }

}
