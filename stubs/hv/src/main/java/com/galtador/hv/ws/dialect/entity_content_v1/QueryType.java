// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

/** SELECT names FROM type WHERE expr */
public class QueryType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected SelectClauseType selectClause;

	protected FromClauseType fromClause;

	protected OperatorExprHolderType whereClause;

	public SelectClauseType getSelectClause()
	{
		return selectClause;
	}

	public void setSelectClause(SelectClauseType value)
	{
		selectClause = value;
	}

	public FromClauseType getFromClause()
	{
		return fromClause;
	}

	public void setFromClause(FromClauseType value)
	{
		fromClause = value;
	}

	public OperatorExprHolderType getWhereClause()
	{
		return whereClause;
	}

	public void setWhereClause(OperatorExprHolderType value)
	{
		whereClause = value;
	}
}
