/**
 * Puts this package's JAXB type names in the configuration XML namespace.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/data/config/equipment/configuration")
package com.galtador.scadasoft.data.config.equipment.configuration;

import javax.xml.bind.annotation.XmlSchema;
