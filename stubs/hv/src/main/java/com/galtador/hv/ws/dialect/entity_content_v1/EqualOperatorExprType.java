// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

/** field = value */
public class EqualOperatorExprType extends OperatorExprType
{
	private static final long serialVersionUID = 1L;

	protected FieldOperandType firstOperand;

	protected ValueOperandType secondOperand;

	public FieldOperandType getFirstOperand()
	{
		return firstOperand;
	}

	public void setFirstOperand(FieldOperandType value)
	{
		firstOperand = value;
	}

	public ValueOperandType getSecondOperand()
	{
		return secondOperand;
	}

	public void setSecondOperand(ValueOperandType value)
	{
		secondOperand = value;
	}
}
