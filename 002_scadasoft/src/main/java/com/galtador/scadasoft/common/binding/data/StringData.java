package com.galtador.scadasoft.common.binding.data;

import java.util.Date;

/**
 * A computed string value (e.g. the JSON built by JSONMapper). The other getters parse the text;
 * a text that does not parse gives 0, false or null.
 */
public class StringData implements IData
{
	private final String m_entityId;
	private final String m_bindingId;
	private final String m_value;
	private final long m_timestamp;

	public StringData(String entityId, String bindingId, String value, long timestamp)
	{
		m_entityId = entityId;
		m_bindingId = bindingId;
		m_value = value;
		m_timestamp = timestamp;
	}

	@Override
	public String getEntityId()
	{
		return m_entityId;
	}

	// The binding id plays the role of the input name for a computed value.
	@Override
	public String getInputName()
	{
		return m_bindingId;
	}

	@Override
	public boolean getBooleanValue()
	{
		// Any nonzero number also counts as true: "2" or "0.5" give true; "0", "false", other text
		// and null give false.
		return "true".equalsIgnoreCase(m_value) || getDoubleValue() != 0;
	}

	@Override
	public int getIntValue()
	{
		// Goes through double, so "3.9" gives 3 and values outside the int range clamp to the int
		// limits.
		return (int) getDoubleValue();
	}

	@Override
	public long getLongValue()
	{
		return (long) getDoubleValue();
	}

	@Override
	public float getFloatValue()
	{
		return (float) getDoubleValue();
	}

	@Override
	public double getDoubleValue()
	{
		try
		{
			// Null text throws NullPointerException here, hence the second catch.
			return Double.parseDouble(m_value);
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return 0;
		}
	}

	@Override
	public String getStringValue()
	{
		return m_value;
	}

	@Override
	public Date getDateValue()
	{
		try
		{
			// Only whole epoch milliseconds parse; "1.5", other text and null all give null.
			return new Date(Long.parseLong(m_value));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	@Override
	public long getTimestamp()
	{
		return m_timestamp;
	}
}
