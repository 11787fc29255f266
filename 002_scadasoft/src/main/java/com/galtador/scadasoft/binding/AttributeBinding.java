/*
 * Declares the XML type AttributeBinding, an empty Binding subtype that the other attribute
 * bindings extend.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeBinding")
@XmlSeeAlso({
    // XmlSeeAlso makes JAXB bind both of these subclasses together with this class.
    MultiInputBinding.class,
    MonoInputBinding.class
})
public class AttributeBinding
    extends Binding
{


}
