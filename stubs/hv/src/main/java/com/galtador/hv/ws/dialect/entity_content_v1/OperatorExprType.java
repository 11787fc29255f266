// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.ws.dialect.entity_content_v1;

import java.io.Serializable;

/** Base of the where-clause operators of the entity content query dialect. */
public abstract class OperatorExprType implements Serializable
{
	private static final long serialVersionUID = 1L;
}
