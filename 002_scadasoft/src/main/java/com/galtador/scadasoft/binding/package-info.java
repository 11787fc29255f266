/**
 * Puts every class of this package in one XML namespace with qualified elements.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/binding", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galtador.scadasoft.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
