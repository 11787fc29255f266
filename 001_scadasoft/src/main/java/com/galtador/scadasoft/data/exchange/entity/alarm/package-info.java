/**
 * Puts every JAXB-mapped type in this package into one XML namespace, with namespace-qualified
 * element names.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/data/exchange/entity/alarm", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galtador.scadasoft.data.exchange.entity.alarm;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
