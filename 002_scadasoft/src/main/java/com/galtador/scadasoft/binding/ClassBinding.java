/*
 * Binds one class: it holds an ordered list of attribute bindings read from attribute elements,
 * plus the optional XML attribute super kept as a string.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassBinding", propOrder = {
    "attribute"
})
public class ClassBinding
    extends Binding
{

    // The element name defaults to the field name, attribute, and entries may be any subclass of
    // AttributeBinding.
    protected List<AttributeBinding> attribute;
    // The underscore is needed because super is a Java keyword.
    @XmlAttribute(name = "super")
    protected String _super;

    
    // Creates the list on first use, and callers add bindings to the returned list because there
    // is no setter.
    public List<AttributeBinding> getAttribute() {
        if (attribute == null) {
            attribute = new ArrayList<AttributeBinding>();
        }
        return this.attribute;
    }

    
    public String getSuper() {
        return _super;
    }

    
    public void setSuper(String value) {
        this._super = value;
    }

}
