package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One SCADAsoft input of a binding: its relative path (the name an IData reports as input name)
 * and the value type to read it with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Input")
public class Input {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Optional, unlike name; null here means the attribute was absent.
     */
    @XmlAttribute(name = "type")
    protected Type type;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Defaults to STRING when the type attribute is absent.
    public Type getType() {
        if (type == null) {
            return Type.STRING;
        } else {
            return type;
        }
    }

    /**
     * Setting null brings back the STRING default, since getType maps null to STRING.
     */
    public void setType(Type value) {
        this.type = value;
    }

}
