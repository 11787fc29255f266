// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.subscriptionmanager.core.xpath;

import com.galtador.hv.subscriptionmanager.core.exception.TopicDomQueryException;
import com.galtador.hv.ws.dialect.entity_content_v1.AndOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.EqualOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.FieldOperandType;
import com.galtador.hv.ws.dialect.entity_content_v1.FromClauseType;
import com.galtador.hv.ws.dialect.entity_content_v1.InOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.NameListType;
import com.galtador.hv.ws.dialect.entity_content_v1.OperatorExprHolderType;
import com.galtador.hv.ws.dialect.entity_content_v1.OperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryType;
import com.galtador.hv.ws.dialect.entity_content_v1.SelectClauseType;
import com.galtador.hv.ws.dialect.entity_content_v1.ValueListOperandType;
import com.galtador.hv.ws.dialect.entity_content_v1.ValueListType;
import com.galtador.hv.ws.dialect.entity_content_v1.ValueOperandType;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the queries of a subscription filter. The filter content of this stand-in (namespaces
 * ignored), e.g. SELECT di1, online FROM SCSSCADAEqptType WHERE id IN (EQP1, EQP2):
 * <pre>
 * &lt;Filter&gt;&lt;Query&gt;
 *   &lt;Select&gt;&lt;Name&gt;di1&lt;/Name&gt;&lt;Name&gt;online&lt;/Name&gt;&lt;/Select&gt;
 *   &lt;From&gt;SCSSCADAEqptType&lt;/From&gt;
 *   &lt;Where&gt;&lt;In field="id"&gt;&lt;Value&gt;EQP1&lt;/Value&gt;&lt;Value&gt;EQP2&lt;/Value&gt;&lt;/In&gt;&lt;/Where&gt;
 * &lt;/Query&gt;&lt;/Filter&gt;
 * </pre>
 * Where holds one operator: &lt;Equal field="f"&gt;value&lt;/Equal&gt;, &lt;In field="f"&gt;&lt;Value&gt;..., or
 * &lt;And&gt; with two operators.
 */
public final class QueryCoreTools
{
	private QueryCoreTools()
	{
	}

	/** The queries of a subscription filter. */
	public static QueryList getQueryList(FilterType filter) throws TopicDomQueryException
	{
		if (filter != null && filter.getQueryList() == null && filter.getAny() != null)
		{
			QueryList list = new QueryList();
			for (Element q : children(filter.getAny(), "Query"))
				list.getQuery().add(query(q));
			return list;
		}
		if (filter == null || filter.getQueryList() == null || filter.getQueryList().getQuery().isEmpty())
			throw new TopicDomQueryException("filter holds no query");
		return filter.getQueryList();
	}

	private static QueryType query(Element e) throws TopicDomQueryException
	{
		QueryType q = new QueryType();
		SelectClauseType select = new SelectClauseType();
		select.setNameList(new NameListType());
		for (Element s : children(e, "Select"))
			for (Element n : children(s, "Name"))
				select.getNameList().getName().add(n.getTextContent().trim());
		if (select.getNameList().getName().isEmpty())
			throw new TopicDomQueryException("query selects nothing");
		q.setSelectClause(select);
		for (Element f : children(e, "From"))
		{
			q.setFromClause(new FromClauseType());
			q.getFromClause().setName(f.getTextContent().trim());
		}
		for (Element w : children(e, "Where"))
		{
			List<Element> ops = children(w, null);
			if (ops.size() != 1)
				throw new TopicDomQueryException("Where holds " + ops.size() + " operators");
			q.setWhereClause(new OperatorExprHolderType(operator(ops.get(0))));
		}
		return q;
	}

	private static OperatorExprType operator(Element e) throws TopicDomQueryException
	{
		FieldOperandType field = new FieldOperandType();
		field.setName(e.getAttribute("field"));
		switch (name(e))
		{
		case "Equal":
			EqualOperatorExprType eq = new EqualOperatorExprType();
			eq.setFirstOperand(field);
			eq.setSecondOperand(new ValueOperandType());
			eq.getSecondOperand().setValue(e.getTextContent().trim());
			return eq;
		case "In":
			InOperatorExprType in = new InOperatorExprType();
			in.setFirstOperand(field);
			in.setSecondOperand(new ValueListOperandType());
			in.getSecondOperand().setValueList(new ValueListType());
			for (Element v : children(e, "Value"))
				in.getSecondOperand().getValueList().getValue().add(v.getTextContent().trim());
			return in;
		case "And":
			List<Element> ops = children(e, null);
			if (ops.size() != 2)
				throw new TopicDomQueryException("And holds " + ops.size() + " operators");
			AndOperatorExprType and = new AndOperatorExprType();
			and.setFirstOperand(new OperatorExprHolderType(operator(ops.get(0))));
			and.setSecondOperand(new OperatorExprHolderType(operator(ops.get(1))));
			return and;
		default:
			throw new TopicDomQueryException("unknown operator " + name(e));
		}
	}

	/** Child elements of that local name (all child elements when name is null). */
	private static List<Element> children(Element parent, String name)
	{
		List<Element> l = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (name == null || name.equals(name((Element) n))))
				l.add((Element) n);
		}
		return l;
	}

	private static String name(Element e)
	{
		return e.getLocalName() != null ? e.getLocalName() : e.getNodeName().replaceFirst(".*:", "");
	}
}
