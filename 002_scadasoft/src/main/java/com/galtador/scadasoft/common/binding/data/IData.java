package com.galtador.scadasoft.common.binding.data;

import java.util.Date;

/**
 * One input value of a binding, for one entity, readable as any of the binding types.
 */
public interface IData
{
	String getEntityId();

	String getInputName();

	boolean getBooleanValue();

	int getIntValue();

	long getLongValue();

	float getFloatValue();

	double getDoubleValue();

	String getStringValue();

	Date getDateValue();

	/**
	 * Carried alongside the value; getDateValue instead reads the value itself as a date.
	 */
	long getTimestamp();
}
