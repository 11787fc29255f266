// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.core.tools.communication.notification;

import com.galtador.hv.ws.dialect.entity_content_v1.AndOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.EqualOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.InOperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.OperatorExprHolderType;
import com.galtador.hv.ws.dialect.entity_content_v1.OperatorExprType;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryType;

public final class QueryTools
{
	private QueryTools()
	{
	}

	/** e.g. SELECT [a, b] FROM type WHERE (type = X AND id IN [1, 2]) */
	public static String dumpQuery(QueryType query)
	{
		StringBuilder buf = new StringBuilder("SELECT ");
		buf.append(query.getSelectClause() == null || query.getSelectClause().getNameList() == null ? "*" : query.getSelectClause().getNameList().getName().toString());
		buf.append(" FROM ").append(query.getFromClause() == null ? null : query.getFromClause().getName());
		if (query.getWhereClause() != null)
			buf.append(" WHERE ").append(dump(query.getWhereClause()));
		return buf.toString();
	}

	private static String dump(OperatorExprHolderType holder)
	{
		OperatorExprType op = (holder == null || holder.getOperatorExpr() == null) ? null : holder.getOperatorExpr().getValue();
		if (op instanceof EqualOperatorExprType)
		{
			EqualOperatorExprType eq = (EqualOperatorExprType) op;
			return eq.getFirstOperand().getName() + " = " + eq.getSecondOperand().getValue();
		}
		if (op instanceof InOperatorExprType)
		{
			InOperatorExprType in = (InOperatorExprType) op;
			return in.getFirstOperand().getName() + " IN " + in.getSecondOperand().getValueList().getValue();
		}
		if (op instanceof AndOperatorExprType)
		{
			AndOperatorExprType and = (AndOperatorExprType) op;
			return "(" + dump(and.getFirstOperand()) + " AND " + dump(and.getSecondOperand()) + ")";
		}
		return String.valueOf(op);
	}
}
