// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.operation;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ResponseStatusTypeEnum")
@XmlEnum
public enum ResponseStatusTypeEnum
{
	SUCCESS,
	FAILURE
}
