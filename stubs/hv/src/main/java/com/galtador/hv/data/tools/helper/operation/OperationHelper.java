// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.helper.operation;

import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data.tools.bean.BeanEditor;
import com.galtador.hv.data.tools.bean.BeanManipulationException;
import com.galtador.hv.data_v1.operation.AbstractOperationRequestType;
import com.galtador.hv.data_v1.operation.AbstractOperationResponseType;
import com.galtador.hv.data_v1.operation.GenericOperationResponse;
import com.galtador.hv.data_v1.operation.ResponseStatusTypeEnum;

import java.lang.reflect.Modifier;

public class OperationHelper implements IOperationHelper
{
	private final BeanEditor m_beanEditor;

	public OperationHelper(BeanEditor beanEditor)
	{
		m_beanEditor = beanEditor;
	}

	@Override
	public AbstractOperationResponseType createOperationResponseFromRequest(AbstractOperationRequestType request, ResponseStatusTypeEnum status) throws HypervisorException
	{
		AbstractOperationResponseType resp = null;
		String name = (request == null) ? "" : request.getClass().getName();
		if (name.endsWith("Request"))
		{
			try
			{
				Class<?> c = Class.forName(name.substring(0, name.length() - "Request".length()) + "Response", false, request.getClass().getClassLoader());
				if (AbstractOperationResponseType.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
					resp = (AbstractOperationResponseType) m_beanEditor.createBean(c);
			}
			catch (ClassNotFoundException e)
			{
				// no paired response class: generic response below
			}
		}
		if (resp == null)
			resp = new GenericOperationResponse();
		resp.setStatus(status);
		return resp;
	}

	@Override
	public Object getValue(Object request, String propertyName) throws BeanManipulationException
	{
		return m_beanEditor.getValue(request, propertyName);
	}
}
