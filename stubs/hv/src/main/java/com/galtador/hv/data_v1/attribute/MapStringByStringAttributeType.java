// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data_v1.attribute;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MapStringByStringAttributeType")
public class MapStringByStringAttributeType extends AbstractAttributeType
{
	private static final long serialVersionUID = 1L;

	protected HashMap<String, String> value;

	/** Live map, created on first access. */
	public Map<String, String> getValue()
	{
		if (value == null)
			value = new HashMap<String, String>();
		return value;
	}

	public void setValue(Map<String, String> v)
	{
		value = (v == null) ? null : new HashMap<String, String>(v);
	}
}
