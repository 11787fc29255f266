/*
 * An attribute binding with a single input element. Its four XmlSeeAlso subclasses are the
 * identity, linear, enumeration and boolean mappings.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonoInputBinding", propOrder = {
    "input"
})
@XmlSeeAlso({
    IdentityBinding.class,
    LinearBinding.class,
    EnumerationBinding.class,
    BooleanBinding.class
})
public class MonoInputBinding
    extends AttributeBinding
{

    // May stay null, since getInput does not create it, unlike the list getters in this package.
    protected Input input;

    
    public Input getInput() {
        return input;
    }

    
    public void setInput(Input value) {
        this.input = value;
    }

}
