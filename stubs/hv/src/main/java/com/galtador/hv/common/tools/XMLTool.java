// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common.tools;

import com.galtador.hv.common.HypervisorException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/** JAXB helpers. */
public final class XMLTool
{
	private XMLTool()
	{
	}

	/**
	 * QName of a JAXB class: the XmlType name, or the XmlRootElement name for an anonymous type;
	 * the namespace is the package's XmlSchema namespace.
	 */
	public static QName getQNameForType(Class<?> clazz)
	{
		String name = null;
		XmlType type = clazz.getAnnotation(XmlType.class);
		if (type != null && !type.name().isEmpty() && !"##default".equals(type.name()))
			name = type.name();
		XmlRootElement root = clazz.getAnnotation(XmlRootElement.class);
		if (name == null && root != null && !"##default".equals(root.name()))
			name = root.name();
		if (name == null)
			name = clazz.getSimpleName();
		XmlSchema schema = clazz.getPackage() == null ? null : clazz.getPackage().getAnnotation(XmlSchema.class);
		return new QName(schema == null ? "" : schema.namespace(), name);
	}

	/**
	 * Marshals a JAXB bean to an XML string. extraClasses are added to the context (e.g. the
	 * ObjectFactory classes of the subclasses held in the bean). A class without XmlRootElement is
	 * wrapped in an element named after its type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String marshal(Object bean, Class<?>... extraClasses) throws HypervisorException
	{
		try
		{
			Marshaller m = context(bean.getClass(), extraClasses).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			Object root = bean;
			if (bean.getClass().getAnnotation(XmlRootElement.class) == null)
				root = new JAXBElement(getQNameForType(bean.getClass()), bean.getClass(), bean);
			StringWriter out = new StringWriter();
			m.marshal(root, out);
			return out.toString();
		}
		catch (JAXBException e)
		{
			throw new HypervisorException("cannot marshal " + bean.getClass().getName() + ": " + e, e);
		}
	}

	/** Reads an XML string into an instance of type. */
	public static <T> T unmarshal(String xml, Class<T> type, Class<?>... extraClasses) throws HypervisorException
	{
		try
		{
			Unmarshaller u = context(type, extraClasses).createUnmarshaller();
			return u.unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
		}
		catch (JAXBException e)
		{
			throw new HypervisorException("cannot unmarshal " + type.getName() + ": " + e, e);
		}
	}

	private static JAXBContext context(Class<?> type, Class<?>... extraClasses) throws JAXBException
	{
		Class<?>[] all = Arrays.copyOf(extraClasses, extraClasses.length + 1);
		all[extraClasses.length] = type;
		return JAXBContext.newInstance(all);
	}
}
