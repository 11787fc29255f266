/**
 * QUALIFIED puts child elements such as eqpId, not only root elements, in this namespace.
 */
@XmlSchema(namespace = "http://www.galtador.com/scadasoft/data/config/equipment/operation", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galtador.scadasoft.data.config.equipment.operation;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
