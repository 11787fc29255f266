// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.sdk.connector;

import com.galtador.hv.data_v1.entity.configuration.AbstractConfiguredEntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The configured entities known to the Hypervisor, by id. A host registers them with putEntity. */
public class SystemConfiguration
{
	private final Map<String, AbstractConfiguredEntityType> m_entities = new ConcurrentHashMap<String, AbstractConfiguredEntityType>();

	/** The configured entity with this id, or null when unknown. */
	public AbstractConfiguredEntityType getEntity(String id)
	{
		return (id == null) ? null : m_entities.get(id);
	}

	public void putEntity(String id, AbstractConfiguredEntityType entity)
	{
		m_entities.put(id, entity);
	}
}
