// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.common.tools;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public final class DateUtils
{
	private static DatatypeFactory s_factory;

	private DateUtils()
	{
	}

	/** Current time in ms. */
	public static long getCurrentTimestamp()
	{
		return System.currentTimeMillis();
	}

	/** null gives null. */
	public static XMLGregorianCalendar convertToXMLGregorianCalendar(Date date)
	{
		if (date == null)
			return null;
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return factory().newXMLGregorianCalendar(cal);
	}

	static synchronized DatatypeFactory factory()
	{
		if (s_factory == null)
		{
			try
			{
				s_factory = DatatypeFactory.newInstance();
			}
			catch (DatatypeConfigurationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return s_factory;
	}
}
