/**
 * Puts this package's JAXB-bound types, such as SCSSCADAType, in one XML namespace.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/scsphysicalsystem/scsscada_cluster/configuration")
package com.galtador.scadasoft.scsphysicalsystem.scsscada_cluster.configuration;

import javax.xml.bind.annotation.XmlSchema;
