/*
 * Maps an input to strings by ranges. Each item pairs a string value with its RangeItem list, and
 * a required default attribute holds one more string.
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
@XmlType(name = "StringEnumerationRangeBinding", propOrder = {
    "item"
})
public class StringEnumerationRangeBinding
    extends EnumerationBinding
{

    // Required in the schema, yet the getter still returns an empty list when no item was read.
    @XmlElement(required = true)
    protected List<StringEnumerationRangeItem> item;
    // Unlike the integer variant this is a String, so a missing default attribute leaves null.
    @XmlAttribute(name = "default", required = true)
    protected String _default;

    
    public List<StringEnumerationRangeItem> getItem() {
        if (item == null) {
            item = new ArrayList<StringEnumerationRangeItem>();
        }
        return this.item;
    }

    
    public String getDefault() {
        return _default;
    }

    
    public void setDefault(String value) {
        this._default = value;
    }

}
