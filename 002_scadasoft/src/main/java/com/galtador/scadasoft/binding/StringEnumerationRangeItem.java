/*
 * One string enumeration entry: the optional value attribute plus the RangeItem list read from
 * range child elements.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringEnumerationRangeItem", propOrder = {
    "range"
})
public class StringEnumerationRangeItem {

    @XmlElement(required = true)
    protected List<RangeItem> range;
    // Null when the value attribute is absent, because no default is put in its place, unlike the
    // RangeItem getters.
    @XmlAttribute(name = "value")
    protected String value;

    
    // Creates the list on first call and returns the live list, so callers add ranges to it
    // directly.
    public List<RangeItem> getRange() {
        if (range == null) {
            range = new ArrayList<RangeItem>();
        }
        return this.range;
    }

    
    public String getValue() {
        return value;
    }

    
    public void setValue(String value) {
        this.value = value;
    }

}
