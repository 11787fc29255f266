// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.notification_v1.xsd;

import java.io.Serializable;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;

import org.w3c.dom.Element;

/**
 * Subscription filter: its content is an XML element (the query in the entity content dialect, read
 * by QueryCoreTools.getQueryList); a query list may also be set directly.
 */
public class FilterType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected QueryList queryList;

	protected transient Element any;

	public QueryList getQueryList()
	{
		return queryList;
	}

	public void setQueryList(QueryList value)
	{
		queryList = value;
	}

	public Element getAny()
	{
		return any;
	}

	public void setAny(Element value)
	{
		any = value;
	}
}
