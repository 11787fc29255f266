// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
@XmlSchema(namespace = "http://www.galtador.com/hv/data_v1/operation", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galtador.hv.data_v1.operation;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
