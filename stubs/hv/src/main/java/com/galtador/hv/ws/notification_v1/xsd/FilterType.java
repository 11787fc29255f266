// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.notification_v1.xsd;

import java.io.Serializable;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;

/** Subscription filter; in this stand-in it carries the query list directly. */
public class FilterType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected QueryList queryList;

	public QueryList getQueryList()
	{
		return queryList;
	}

	public void setQueryList(QueryList value)
	{
		queryList = value;
	}
}
