/**
 * Binds this package's types to one namespace, with all their local elements namespace-qualified.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/data/config/equipment", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galtador.scadasoft.data.config.equipment;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
