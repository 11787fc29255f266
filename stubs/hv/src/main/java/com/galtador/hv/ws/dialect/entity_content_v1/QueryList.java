// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

public class QueryList implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<QueryType> query;

	/** Live list, created on first access. */
	public List<QueryType> getQuery()
	{
		if (query == null)
			query = new ArrayList<QueryType>();
		return query;
	}
}
