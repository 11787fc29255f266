/*
 * Declares the XML type EnumerationBinding, an empty mono-input binding that is the common base of
 * the string and integer range enumerations.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumerationBinding")
@XmlSeeAlso({
    StringEnumerationRangeBinding.class,
    IntegerEnumerationRangeBinding.class
})
public class EnumerationBinding
    extends MonoInputBinding
{


}
