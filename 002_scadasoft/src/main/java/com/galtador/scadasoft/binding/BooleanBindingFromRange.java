/*
 * Maps a boolean attribute from ranges. The XML holds repeated false and true elements, each a
 * RangeItem, and JAXB fills the two lists through the fields.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanBindingFromRange", propOrder = {
    "_false",
    "_true"
})
public class BooleanBindingFromRange
    extends BooleanBinding
{

    // The underscore is needed because false and true are reserved words in Java, while the XML
    // element names stay plain.
    @XmlElement(name = "false")
    protected List<RangeItem> _false;
    @XmlElement(name = "true")
    protected List<RangeItem> _true;

    
    // Creates the list empty on first call and returns the live list, so callers add items to it
    // directly, having no setter.
    public List<RangeItem> getFalse() {
        if (_false == null) {
            _false = new ArrayList<RangeItem>();
        }
        return this._false;
    }

    
    public List<RangeItem> getTrue() {
        if (_true == null) {
            _true = new ArrayList<RangeItem>();
        }
        return this._true;
    }

}
