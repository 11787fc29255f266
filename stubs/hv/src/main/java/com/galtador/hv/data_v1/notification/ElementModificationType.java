// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.notification;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ElementModificationType")
@XmlEnum
public enum ElementModificationType
{
	INSERT,
	UPDATE,
	DELETE
}
