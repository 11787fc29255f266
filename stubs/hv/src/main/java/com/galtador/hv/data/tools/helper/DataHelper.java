// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.helper;

import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data.exception.EntityManipulationException;
import com.galtador.hv.data.tools.bean.BeanEditor;
import com.galtador.hv.data.tools.bean.BeanManipulationException;
import com.galtador.hv.data_v1.attribute.AbstractAttributeType;

public class DataHelper implements IDataHelper
{
	private final BeanEditor m_beanEditor;

	public DataHelper(BeanEditor beanEditor)
	{
		m_beanEditor = beanEditor;
	}

	@Override
	public BeanEditor getBeanEditor()
	{
		return m_beanEditor;
	}

	@Override
	public AbstractAttributeType getAttribute(Object entity, String name) throws EntityManipulationException
	{
		Object v;
		try
		{
			v = m_beanEditor.getValue(entity, name);
		}
		catch (BeanManipulationException e)
		{
			throw new EntityManipulationException(e.getMessage(), e);
		}
		if (v != null && !(v instanceof AbstractAttributeType))
			throw new EntityManipulationException(name + " of " + entity.getClass().getName() + " is not an attribute");
		return (AbstractAttributeType) v;
	}

	@Override
	public Class<?> getMemberType(Class<?> beanClass, String name) throws EntityManipulationException
	{
		try
		{
			return m_beanEditor.getMemberType(beanClass, name);
		}
		catch (BeanManipulationException e)
		{
			throw new EntityManipulationException(e.getMessage(), e);
		}
	}

	@Override
	public void setAttribute(Object entity, String name, AbstractAttributeType attribute) throws EntityManipulationException
	{
		try
		{
			m_beanEditor.setValue(entity, name, attribute);
		}
		catch (BeanManipulationException e)
		{
			throw new EntityManipulationException(e.getMessage(), e);
		}
	}

	@Override
	public void setAttributeValue(Object entity, String name, Object value, long timestamp) throws EntityManipulationException
	{
		try
		{
			AbstractAttributeType att = getAttribute(entity, name);
			if (att == null)
			{
				att = (AbstractAttributeType) m_beanEditor.createBean(getMemberType(entity.getClass(), name));
				setAttribute(entity, name, att);
			}
			m_beanEditor.setValue(att, "value", value);
			att.setValid(true);
			att.setTimestamp(timestamp);
		}
		catch (HypervisorException | ClassCastException e)
		{
			if (e instanceof EntityManipulationException)
				throw (EntityManipulationException) e;
			throw new EntityManipulationException("cannot set " + name + " of " + entity.getClass().getName() + ": " + e.getMessage(), e);
		}
	}
}
