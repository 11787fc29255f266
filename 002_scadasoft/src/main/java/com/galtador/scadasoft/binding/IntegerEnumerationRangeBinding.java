/*
 * Maps an input to integers by ranges. Each item pairs an integer value with the RangeItem list it
 * is associated with, and a required default attribute holds one more integer.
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
@XmlType(name = "IntegerEnumerationRangeBinding", propOrder = {
    "item"
})
public class IntegerEnumerationRangeBinding
    extends EnumerationBinding
{

    // The schema marks item as required, but by default JAXB does not reject a missing one, and
    // getItem then returns an empty list.
    @XmlElement(required = true)
    protected List<IntegerEnumerationRangeItem> item;
    // This is a primitive int, so a missing default attribute reads as 0, not null.
    @XmlAttribute(name = "default", required = true)
    protected int _default;

    
    public List<IntegerEnumerationRangeItem> getItem() {
        if (item == null) {
            item = new ArrayList<IntegerEnumerationRangeItem>();
        }
        return this.item;
    }

    
    public int getDefault() {
        return _default;
    }

    
    public void setDefault(int value) {
        this._default = value;
    }

}
