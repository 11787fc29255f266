/*
 * Maps a boolean attribute from strings. The XML lists repeated false and true text elements, held
 * in two string lists that JAXB fills through the fields.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanBindingFromString", propOrder = {
    "_false",
    "_true"
})
public class BooleanBindingFromString
    extends BooleanBinding
{

    // The underscore names are needed since true and false are reserved words, while the XML
    // element names stay plain.
    @XmlElement(name = "false")
    protected List<String> _false;
    @XmlElement(name = "true")
    protected List<String> _true;

    
    // Creates the list on first call so it is never null, and changes to the returned list change
    // this binding.
    public List<String> getFalse() {
        if (_false == null) {
            _false = new ArrayList<String>();
        }
        return this._false;
    }

    
    public List<String> getTrue() {
        if (_true == null) {
            _true = new ArrayList<String>();
        }
        return this._true;
    }

}
