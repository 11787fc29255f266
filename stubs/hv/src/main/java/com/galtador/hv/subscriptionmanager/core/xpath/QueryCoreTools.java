// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.subscriptionmanager.core.xpath;

import com.galtador.hv.subscriptionmanager.core.exception.TopicDomQueryException;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;

public final class QueryCoreTools
{
	private QueryCoreTools()
	{
	}

	/** The queries of a subscription filter. */
	public static QueryList getQueryList(FilterType filter) throws TopicDomQueryException
	{
		if (filter == null || filter.getQueryList() == null)
			throw new TopicDomQueryException("filter holds no query");
		return filter.getQueryList();
	}
}
