// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.bean;

import com.galtador.hv.common.HypervisorConversionException;
import com.galtador.hv.common.tools.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Reflection access to bean properties. A property is found by field name or by its XML element or
 * attribute name, searching superclasses. Paths use '/' for nested beans ("state/value"); a
 * missing intermediate bean is created when a value is set. String values are converted to the
 * field type.
 */
public class BeanEditor
{
	private final Map<String, Class<?>> m_classes = new ConcurrentHashMap<String, Class<?>>();
	private final Map<String, Field> m_fields = new ConcurrentHashMap<String, Field>();

	/** An editor that resolves class names through the class loader only. */
	public BeanEditor()
	{
	}

	/** An editor that also knows the given model classes by simple name. */
	public BeanEditor(Collection<Class<?>> classes) throws BeanManipulationException
	{
		if (classes == null)
			throw new BeanManipulationException("no model classes given");
		for (Class<?> c : classes)
		{
			m_classes.put(c.getName(), c);
			m_classes.putIfAbsent(c.getSimpleName(), c);
		}
	}

	/** The class of this (fully qualified or known simple) name, or null when not found. */
	@SuppressWarnings("unchecked")
	public <T> Class<T> getClassFromName(String name)
	{
		if (name == null)
			return null;
		Class<?> c = m_classes.get(name);
		if (c == null)
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			try
			{
				c = Class.forName(name, false, cl != null ? cl : BeanEditor.class.getClassLoader());
			}
			catch (ClassNotFoundException | LinkageError e)
			{
				return null;
			}
		}
		return (Class<T>) c;
	}

	/** A new instance with all properties unset. */
	public <T> T createBean(Class<T> clazz) throws HypervisorConversionException
	{
		try
		{
			return clazz.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw new HypervisorConversionException("cannot create a " + clazz.getName() + ": " + e, e);
		}
	}

	/** Creates the named bean and sets each path to its value, e.g. "state/value" = "3". */
	public Object createFilledBeanFromStringValues(String className, Map<String, String> pathValues) throws HypervisorConversionException
	{
		Class<?> clazz = getClassFromName(className);
		if (clazz == null)
			throw new HypervisorConversionException("unknown class " + className);
		Object bean = createBean(clazz);
		if (pathValues != null)
		{
			for (Map.Entry<String, String> e : pathValues.entrySet())
			{
				try
				{
					setValue(bean, e.getKey(), e.getValue());
				}
				catch (BeanManipulationException ex)
				{
					throw new HypervisorConversionException(ex.getMessage(), ex);
				}
			}
		}
		return bean;
	}

	public void setValue(Object bean, String path, Object value) throws BeanManipulationException
	{
		String[] names = path.split("/");
		Object target = bean;
		for (int i = 0; i < names.length - 1; i++)
			target = child(target, names[i], true);
		Field f = getField(target.getClass(), names[names.length - 1]);
		try
		{
			f.set(target, convert(value, f.getType()));
		}
		catch (IllegalAccessException | RuntimeException e)
		{
			throw new BeanManipulationException("cannot set " + path + " of " + bean.getClass().getName() + ": " + e, e);
		}
	}

	/** The value at path, or null when it or an intermediate bean is unset. */
	public Object getValue(Object bean, String path) throws BeanManipulationException
	{
		String[] names = path.split("/");
		Object target = bean;
		for (int i = 0; i < names.length && target != null; i++)
			target = child(target, names[i], false);
		return target;
	}

	/** Declared type of a property. */
	public Class<?> getMemberType(Class<?> beanClass, String name) throws BeanManipulationException
	{
		return getField(beanClass, name).getType();
	}

	private Object child(Object target, String name, boolean create) throws BeanManipulationException
	{
		Field f = getField(target.getClass(), name);
		try
		{
			Object v = f.get(target);
			if (v == null && create)
			{
				v = f.getType().getDeclaredConstructor().newInstance();
				f.set(target, v);
			}
			return v;
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			throw new BeanManipulationException("cannot access " + name + " of " + target.getClass().getName() + ": " + e, e);
		}
	}

	private Field getField(Class<?> beanClass, String name) throws BeanManipulationException
	{
		String key = beanClass.getName() + '#' + name;
		Field found = m_fields.get(key);
		if (found != null)
			return found;
		for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				XmlElement el = f.getAnnotation(XmlElement.class);
				XmlAttribute at = f.getAnnotation(XmlAttribute.class);
				if (f.getName().equals(name) || (el != null && el.name().equals(name)) || (at != null && at.name().equals(name)))
				{
					f.setAccessible(true);
					m_fields.put(key, f);
					return f;
				}
			}
		}
		throw new BeanManipulationException("no property " + name + " in " + beanClass.getName());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Object value, Class<?> type) throws BeanManipulationException
	{
		if (value == null)
		{
			if (type.isPrimitive())
				throw new BeanManipulationException("null for primitive " + type.getName());
			return null;
		}
		Class<?> t = wrap(type);
		if (t.isInstance(value))
			return value;
		String s = value.toString().trim();
		try
		{
			if (t == String.class)
				return value.toString();
			if (t == Boolean.class)
				return Boolean.valueOf("true".equalsIgnoreCase(s) || "1".equals(s));
			if (t == Float.class || t == Double.class)
			{
				double d = (value instanceof Number) ? ((Number) value).doubleValue() : Double.parseDouble(s);
				return t == Float.class ? Float.valueOf((float) d) : Double.valueOf(d);
			}
			if (Number.class.isAssignableFrom(t))
			{
				BigDecimal n = (value instanceof Number) ? new BigDecimal(value.toString()) : new BigDecimal(s);
				if (t == Integer.class)
					return Integer.valueOf(n.intValue());
				if (t == Long.class)
					return Long.valueOf(n.longValue());
				if (t == Short.class)
					return Short.valueOf(n.shortValue());
				if (t == Byte.class)
					return Byte.valueOf(n.byteValue());
				if (t == BigInteger.class)
					return n.toBigInteger();
				if (t == BigDecimal.class)
					return n;
			}
			if (t == XMLGregorianCalendar.class)
			{
				if (value instanceof Date)
					return DateUtils.convertToXMLGregorianCalendar((Date) value);
				if (s.matches("-?\\d+"))
					return DateUtils.convertToXMLGregorianCalendar(new Date(Long.parseLong(s)));
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(s);
			}
			if (t == URI.class)
				return new URI(s);
			if (t.isEnum())
				return Enum.valueOf((Class<Enum>) t, s);
		}
		catch (Exception e)
		{
			throw new BeanManipulationException("cannot convert '" + s + "' to " + type.getName() + ": " + e, e);
		}
		throw new BeanManipulationException("cannot convert a " + value.getClass().getName() + " to " + type.getName());
	}

	private static Class<?> wrap(Class<?> type)
	{
		if (!type.isPrimitive())
			return type;
		if (type == int.class)
			return Integer.class;
		if (type == long.class)
			return Long.class;
		if (type == boolean.class)
			return Boolean.class;
		if (type == float.class)
			return Float.class;
		if (type == double.class)
			return Double.class;
		if (type == short.class)
			return Short.class;
		if (type == byte.class)
			return Byte.class;
		return Character.class;
	}
}
