package com.galtador.scadasoft.hvconnector.util;

import com.galtador.hv.core.tools.communication.notification.QueryTools;
import com.galtador.hv.subscriptionmanager.core.exception.TopicDomQueryException;
import com.galtador.hv.subscriptionmanager.core.xpath.QueryCoreTools;
import com.galtador.hv.ws.dialect.entity_content_v1.AndOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.EqualOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.InOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.OperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryType;
import com.galtador.hv.ws.notification_v1.xsd.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterUtil
{
	/**
	 * Find the value of "type" field, if it's the case
	 * @param operation : the root of the query 
	 * @return the value of "type" field, null if not found
	 */
	private static String findEqpType(OperatorExprType operation)
	{
		if (operation instanceof EqualOperatorExprType)
		{
			String value1 = ((EqualOperatorExprType) operation).getFirstOperand().getName();
			String value2 = ((EqualOperatorExprType) operation).getSecondOperand().getValue();
			if ("type".equals(value1))
				return value2;
		}
		else if (operation instanceof InOperatorExprType)
		{
			String value = ((InOperatorExprType) operation).getFirstOperand().getName();
			List<String> valueList = ((InOperatorExprType) operation).getSecondOperand().getValueList().getValue();
			if ("type".equals(value))
			{
				// Only the first listed value is returned: type IN [A, B] yields A, and an empty
				// list falls through to null.
				for (String v : valueList)
					return v;// just return the first one
			}
		}
		else if (operation instanceof AndOperatorExprType)
		{
			OperatorExprType firstOperation = ((AndOperatorExprType) operation).getFirstOperand().getOperatorExpr().getValue();
			OperatorExprType secondOperation = ((AndOperatorExprType) operation).getSecondOperand().getOperatorExpr().getValue();
			String type = findEqpType(firstOperation);
			if (type != null)
				return type;

			type = findEqpType(secondOperation);
			if (type != null)
				return type;
		}
		return null;
	}

	/**
	 * Retrieve the equipment type, if it's the case
	 * @param query 
	 * @return value of equipment type, null if not found
	 */
	public static String getEqpType(QueryType query)
	{
		// No where clause means no type restriction, reported as null.
		if (query.getWhereClause() != null)
		{
			OperatorExprType operation = query.getWhereClause().getOperatorExpr().getValue();
			return findEqpType(operation);
		}
		return null;
	}

	/**
	 * Add to the list all equipments instances found in operation
	 * 
	 * @param eqList
	 * @param operation
	 */
	private static void addEqpInstances(List<String> eqList, OperatorExprType operation)
	{
		if (operation instanceof EqualOperatorExprType)
		{
			String value1 = ((EqualOperatorExprType) operation).getFirstOperand().getName();
			String value2 = ((EqualOperatorExprType) operation).getSecondOperand().getValue();
			if ("id".equals(value1))
				eqList.add(value2);
		}
		else if (operation instanceof InOperatorExprType)
		{
			String value = ((InOperatorExprType) operation).getFirstOperand().getName();
			List<String> valueList = ((InOperatorExprType) operation).getSecondOperand().getValueList().getValue();
			if ("id".equals(value))
			{
				eqList.addAll(valueList);
			}
		}
		else if (operation instanceof AndOperatorExprType)
		{
			OperatorExprType firstOperation = ((AndOperatorExprType) operation).getFirstOperand().getOperatorExpr().getValue();
			OperatorExprType secondOperation = ((AndOperatorExprType) operation).getSecondOperand().getOperatorExpr().getValue();
			addEqpInstances(eqList, firstOperation);
			addEqpInstances(eqList, secondOperation);
		}

	}

	/**
	 * Retrieve the list of equipments id from query
	 * @param query the query
	 * @return the list of equipments id
	 */
	public static List<String> getEqpInstances(QueryType query)
	{
		// An empty list, never null, is returned when the query has no where clause or no id
		// condition.
		List<String> eqList = new ArrayList<String>();

		if (query.getWhereClause() != null)
		{
			OperatorExprType operation = query.getWhereClause().getOperatorExpr().getValue();
			addEqpInstances(eqList, operation);
		}

		return eqList;
	}

	/**
	 * Retrieve the list of equipment fields from query
	 * @param query the query
	 * @return the list of fields
	 */
	public static List<String> getEqpFields(QueryType query)
	{
		List<String> fieldList = new ArrayList<String>();

		// The select clause is assumed present; a query without one throws here.
		fieldList.addAll(query.getSelectClause().getNameList().getName());

		return fieldList;
	}

	/**
	 * Concatenates the dump of each query with no separator between queries.
	 */
	public static String dumpFilterType(FilterType filter) throws TopicDomQueryException
	{
		StringBuffer buf = new StringBuffer();
		QueryList queries = QueryCoreTools.getQueryList(filter);
		List<QueryType> queryList = queries.getQuery();
		for (QueryType query : queryList)
		{
			buf.append(QueryTools.dumpQuery(query));
		}

		String result = buf.toString();
		buf = null;
		return result;
	}

	/**
	 * Print the query in a printable way
	 * @param queryList
	 * @return query as string
	 */
	public static String displayQuery(QueryList queryList)
	{
		StringBuffer buf = new StringBuffer();
		// Each query is rendered as SELECT [names] FROM name WHERE expr; and queries follow one
		// another on one line.
		for (QueryType query : queryList.getQuery())
		{
			List<String> selectWhat = query.getSelectClause().getNameList().getName();
			buf.append("SELECT " + selectWhat.toString());

			String from = query.getFromClause().getName();
			buf.append(" FROM " + from);

			if (query.getWhereClause() != null)
			{
				OperatorExprType operation = query.getWhereClause().getOperatorExpr().getValue();
				buf.append(" WHERE " + printWhereExpr(operation));
			}
			buf.append("; ");
		}
		String sqlQuery = buf.toString();
		buf = null;
		return sqlQuery;
	}

	/**
	 * Build a printable string of the root operation
	 * 
	 * @param operation
	 * @return operation as string
	 */
	private static String printWhereExpr(OperatorExprType operation)
	{
		String res = "";

		if (operation instanceof EqualOperatorExprType)
		{
			String value1 = ((EqualOperatorExprType) operation).getFirstOperand().getName();
			String value2 = ((EqualOperatorExprType) operation).getSecondOperand().getValue();

			res = value1 + " == " + value2;
		}
		else if (operation instanceof InOperatorExprType)
		{
			String value = ((InOperatorExprType) operation).getFirstOperand().getName();
			List<String> valueList = ((InOperatorExprType) operation).getSecondOperand().getValueList().getValue();

			res = value + " IN " + valueList.toString();
		}
		else if (operation instanceof AndOperatorExprType)
		{
			OperatorExprType firstOperation = ((AndOperatorExprType) operation).getFirstOperand().getOperatorExpr().getValue();
			OperatorExprType secondOperation = ((AndOperatorExprType) operation).getSecondOperand().getOperatorExpr().getValue();
			res = "(" + printWhereExpr(firstOperation) + ") AND (" + printWhereExpr(secondOperation) + ")";
		}

		return res;
	}

}
