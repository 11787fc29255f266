/*
 * Holds one byte array per record and reads each entry as a number, date, boolean or string by
 * decoding it as UTF-8 text through the ScsData helpers.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsByteVectorData extends ScsVectorData{

	private byte[][] m_values;
	
	/**
	 * Entries start null and are filled through the array returned by getArray, which is the
	 * stored array itself; an index outside the record count throws.
	 */
	public ScsByteVectorData(int nbRecord){
		super("", BIT, nbRecord);
		m_values = new byte[nbRecord][];
	}
	
	public ScsByteVectorData(String name, int nbRecord){
		super(name, BIT, nbRecord);
		m_values = new byte[nbRecord][];
	}
	
	public ScsByteVectorData(String name, byte[][] values){
		super(name, BIT, values.length);
		m_values = values;
	}

	public byte[][] getArray(){
		return m_values;
	}

	public byte[] getByteValue(int index) {
		return m_values[index]; 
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
