/*
 * Holds one string per record and parses the entry at an index on each read through the ScsData
 * helpers, so "12" reads as int 12 and float 12.0.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsStringVectorData extends ScsVectorData{

	private String[] m_values;

	/**
	 * Entries start null, and until they are filled through the array from getArray they read as
	 * 0, false, null text and the current time.
	 */
	public ScsStringVectorData(int nbRecord){
		super("", STRING, nbRecord);
		m_values = new String[nbRecord];
	}

	public ScsStringVectorData(String name, int nbRecord){
		super(name, STRING, nbRecord);
		m_values = new String[nbRecord];
	}

	public ScsStringVectorData(String name, String[] values){
		super(name, STRING, values.length);
		m_values = values;
	}

	public String[] getArray(){
		return m_values;
	}

	@Override
	public float getFloatValue(int index){
		return toFloat(m_values[index]);
	}

	@Override
	public int getIntValue(int index){
		return toInt(m_values[index]);
	}

	@Override
	public Date getDateValue(int index){
		return toDate(m_values[index]);
	}

	@Override
	public String getStringValue(int index){
		return toString(m_values[index]);
	}

	@Override
	public boolean getBooleanValue(int index){
		return toBoolean(m_values[index]);
	}
}
