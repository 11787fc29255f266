/*
 * An attribute binding fed by several input elements read into the inputs list, with an optional
 * computer attribute held as a plain string.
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
@XmlType(name = "MultiInputBinding", propOrder = {
    "inputs"
})
public class MultiInputBinding
    extends AttributeBinding
{

    // Required in the schema, yet getInputs creates an empty list when no inputs element was read.
    @XmlElement(required = true)
    protected List<Input> inputs;
    @XmlAttribute(name = "computer")
    protected String computer;

    
    // Returns the live list created on first use, and its entries keep document order.
    public List<Input> getInputs() {
        if (inputs == null) {
            inputs = new ArrayList<Input>();
        }
        return this.inputs;
    }

    
    public String getComputer() {
        return computer;
    }

    
    public void setComputer(String value) {
        this.computer = value;
    }

}
