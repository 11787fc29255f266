/*
 * Holds an int and answers each read through the ScsData helpers: as a float unchanged, as a date
 * counted in seconds, as decimal text, and as true when nonzero.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsIntData extends ScsData{

	private static final long serialVersionUID = -7742645550599830246L;

	private int m_value = 0;

	public ScsIntData(){
		super("", INT);
		m_value = 0;
	}
	
	public ScsIntData(String name, int v){
		super(name, INT);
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
