/*
 * Root element configuration of the binding XML: unmarshalling it yields a list of class bindings,
 * one per binding child element, in document order.
 */
package com.galtador.scadasoft.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "binding"
})
@XmlRootElement(name = "configuration")
public class Configuration {

    protected List<ClassBinding> binding;

    
    // Never returns null, so a configuration with no binding children gives an empty list.
    public List<ClassBinding> getBinding() {
        if (binding == null) {
            binding = new ArrayList<ClassBinding>();
        }
        return this.binding;
    }

}
