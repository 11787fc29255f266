/*
 * One integer enumeration entry: the optional value attribute plus the list of RangeItem elements,
 * named range, associated with it.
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
@XmlType(name = "IntegerEnumerationRangeItem", propOrder = {
    "range"
})
public class IntegerEnumerationRangeItem {

    @XmlElement(required = true)
    protected List<RangeItem> range;
    // The value is a boxed Integer, so a missing value attribute stays null, unlike the primitive
    // default of the binding.
    @XmlAttribute(name = "value")
    protected Integer value;

    
    // Creates the list on first call and returns the live list, so callers add ranges to it
    // directly.
    public List<RangeItem> getRange() {
        if (range == null) {
            range = new ArrayList<RangeItem>();
        }
        return this.range;
    }

    
    public Integer getValue() {
        return value;
    }

    
    public void setValue(Integer value) {
        this.value = value;
    }

}
