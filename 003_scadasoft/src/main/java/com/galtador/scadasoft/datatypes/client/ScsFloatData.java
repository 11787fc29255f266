/*
 * Holds a float and answers every read through the ScsData helpers: the int read rounds, the date
 * read treats the value as seconds with a millisecond fraction, and any nonzero value is true.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsFloatData extends ScsData{

	private static final long serialVersionUID = -5702049817794749014L;
	private float m_value = 0.0f;

	public ScsFloatData(){
		super("", FLOAT);
		m_value = 0.0f;
	}
	
	public ScsFloatData(String name, float v){
		super(name, FLOAT);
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
