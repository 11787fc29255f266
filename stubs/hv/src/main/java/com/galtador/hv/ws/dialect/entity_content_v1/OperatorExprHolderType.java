// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/** Holds one operator: a where clause or an operand of an And. */
public class OperatorExprHolderType implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected JAXBElement<? extends OperatorExprType> operatorExpr;

	public OperatorExprHolderType()
	{
	}

	public OperatorExprHolderType(OperatorExprType expr)
	{
		operatorExpr = new JAXBElement<OperatorExprType>(new QName("http://www.galtador.com/hv/ws/dialect/entity_content_v1", "operatorExpr"), OperatorExprType.class, expr);
	}

	public JAXBElement<? extends OperatorExprType> getOperatorExpr()
	{
		return operatorExpr;
	}

	public void setOperatorExpr(JAXBElement<? extends OperatorExprType> value)
	{
		operatorExpr = value;
	}
}
