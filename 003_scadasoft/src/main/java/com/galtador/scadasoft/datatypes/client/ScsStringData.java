/*
 * Holds text and parses it on each non-string read through the ScsData helpers. With the no-arg
 * constructor the value stays null, so reads give null text, 0, 0.0, false and the current time.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsStringData extends ScsData{

	private static final long serialVersionUID = 8300966008610732309L;

	private String m_value = null; 

	public ScsStringData(){
		super("", STRING);
	}
	
	public ScsStringData(String name, String v){
		super(name, STRING);
		m_value = v;
	}

	@Override
	public int getIntValue() {
		return toInt(m_value);
	}
	@Override
	public float getFloatValue() {
		return toFloat(m_value);
	}
	@Override
	public Date getDateValue() {
		return toDate(m_value);
	}
	@Override
	public String getStringValue() {
		return toString(m_value);
	}
	@Override
	public boolean getBooleanValue() {
		return toBoolean(m_value);
	}
}
