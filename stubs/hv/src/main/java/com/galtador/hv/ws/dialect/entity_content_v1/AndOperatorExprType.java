// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

/** first AND second */
public class AndOperatorExprType extends OperatorExprType
{
	private static final long serialVersionUID = 1L;

	protected OperatorExprHolderType firstOperand;

	protected OperatorExprHolderType secondOperand;

	public OperatorExprHolderType getFirstOperand()
	{
		return firstOperand;
	}

	public void setFirstOperand(OperatorExprHolderType value)
	{
		firstOperand = value;
	}

	public OperatorExprHolderType getSecondOperand()
	{
		return secondOperand;
	}

	public void setSecondOperand(OperatorExprHolderType value)
	{
		secondOperand = value;
	}
}
