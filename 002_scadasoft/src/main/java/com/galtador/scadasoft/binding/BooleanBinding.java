/*
 * Declares the XML type BooleanBinding, an empty mono-input binding that groups the string-based
 * and range-based boolean mappings.
 */
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanBinding")
@XmlSeeAlso({
    BooleanBindingFromString.class,
    BooleanBindingFromRange.class
})
public class BooleanBinding
    extends MonoInputBinding
{


}
