// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

/** field IN (values) */
public class InOperatorExprType extends OperatorExprType
{
	private static final long serialVersionUID = 1L;

	protected FieldOperandType firstOperand;

	protected ValueListOperandType secondOperand;

	public FieldOperandType getFirstOperand()
	{
		return firstOperand;
	}

	public void setFirstOperand(FieldOperandType value)
	{
		firstOperand = value;
	}

	public ValueListOperandType getSecondOperand()
	{
		return secondOperand;
	}

	public void setSecondOperand(ValueListOperandType value)
	{
		secondOperand = value;
	}
}
