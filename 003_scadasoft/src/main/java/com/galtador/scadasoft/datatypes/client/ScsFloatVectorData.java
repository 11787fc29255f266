/*
 * Holds one float per record and converts the entry at an index with the same ScsData helpers as
 * the scalar float, so 2.5f reads as int 3.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsFloatVectorData extends ScsVectorData{

	private float[] m_values;
	
	public ScsFloatVectorData(int nbRecord){
		super("", FLOAT, nbRecord);
		m_values = new float[nbRecord];
	}
	
	public ScsFloatVectorData(String name, int nbRecord){
		super(name, FLOAT, nbRecord);
		m_values = new float[nbRecord];
	}
	
	/**
	 * The given array is stored without a copy and getArray returns it, so writes through either
	 * side show in later reads.
	 */
	public ScsFloatVectorData(String name, float[] values){
		super(name, FLOAT, values.length);
		m_values = values;
	}

	public float[] getArray(){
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
