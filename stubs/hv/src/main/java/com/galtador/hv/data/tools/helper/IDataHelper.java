// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.helper;

import com.galtador.hv.data.exception.EntityManipulationException;
import com.galtador.hv.data.tools.bean.BeanEditor;
import com.galtador.hv.data_v1.attribute.AbstractAttributeType;

/** Access to the attributes of entity statuses beans. */
public interface IDataHelper
{
	BeanEditor getBeanEditor();

	/** The attribute held in property name, or null when unset. */
	AbstractAttributeType getAttribute(Object entity, String name) throws EntityManipulationException;

	/** Declared type of property name, superclasses included. */
	Class<?> getMemberType(Class<?> beanClass, String name) throws EntityManipulationException;

	void setAttribute(Object entity, String name, AbstractAttributeType attribute) throws EntityManipulationException;

	/**
	 * Sets value (converted to the attribute's value type), timestamp and valid=true on the
	 * attribute of property name, creating the attribute when unset.
	 */
	void setAttributeValue(Object entity, String name, Object value, long timestamp) throws EntityManipulationException;
}
