package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Common base of class and attribute bindings: the HV class or attribute name being bound. It is
 * abstract, so ObjectFactory has no create method for it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Binding")
@XmlSeeAlso({
    // Lets a JAXB context built from Binding alone also bind the ClassBinding and AttributeBinding
    // subclasses.
    ClassBinding.class,
    AttributeBinding.class
})
public abstract class Binding {

    // Without schema validation, a missing name attribute simply leaves this null.
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
