/*
 * Holds one int per record; each indexed read converts that entry through the ScsData helpers, so
 * 3 reads as a date 3000 ms after the epoch and as true.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsIntVectorData extends ScsVectorData{

	private int[] m_values;

	/**
	 * Records start at 0; getArray returns the stored array itself, and an index outside it
	 * throws.
	 */
	public ScsIntVectorData(int nbRecord){
		super("", INT, nbRecord);
		m_values = new int[nbRecord];
	}

	public ScsIntVectorData(String name, int nbRecord){
		super(name, INT, nbRecord);
		m_values = new int[nbRecord];
	}

	public ScsIntVectorData(String name, int[] values){
		super(name, INT, values.length);
		m_values = values;
	}

	public int[] getArray(){
		return m_values;
	}

	@Override
	public int getIntValue(int index){
		return toInt(m_values[index]);
	}

	@Override
	public float getFloatValue(int index){
		return toFloat(m_values[index]);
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
