// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.helper.operation;

import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data.tools.bean.BeanManipulationException;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;

public interface IOperationHelper
{
	/**
	 * The response paired with the request class (...Request gives ...Response in the same
	 * package), or a GenericOperationResponse when there is none; its status is set.
	 */
	AbstractOperationResponseType createOperationResponseFromRequest(AbstractOperationRequestType request, ResponseStatusTypeEnum status) throws HypervisorException;

	/** The raw value of a request property, or null. */
	Object getValue(Object request, String propertyName) throws BeanManipulationException;
}
