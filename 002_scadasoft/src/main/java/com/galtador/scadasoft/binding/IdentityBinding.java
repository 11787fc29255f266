/*
 * Declares the XML type IdentityBinding, a mono-input binding that adds no fields or attributes.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentityBinding")
public class IdentityBinding
    extends MonoInputBinding
{


}
