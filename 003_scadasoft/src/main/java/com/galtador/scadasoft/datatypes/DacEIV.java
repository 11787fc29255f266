/*
 * Holds one named, identified value together with a validity code and a millisecond timestamp; the
 * wrapped ScsData carries the value itself, and the other fields are set separately through their
 * setters after construction.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.datatypes.client.ScsData;

public class DacEIV {

	/**
	 * Validity codes stored in m_validity; a new instance starts at UNDEFINED until setValidity is
	 * called.
	 */
	public static final short UNDEFINED =0;
	public static final short VALID = 1;
	public static final short INVALID_LINK = 2;
	public static final short INVALID_INTERNAL = 3;
	public static final short INVALID_RANGE = 4;
	public static final short INVALID_GETTING = 5;
	public static final short INVALID_CHATTERING = 6;
	public static final short INVALID_INTERNAL_VALID = 7;
	public static final short INVALID_INTERNAL_LINK = 8;
	public static final short INVALID_INTERNAL_RANGE = 9;
	public static final short INVALID_INTERNAL_GETTING = 10;
	public static final short INVALID_INTERNAL_CHATTERING = 11;
	
	/**
	 * Stays -1 until setId is called, because the constructor only takes the name and the data.
	 */
	private int m_id = -1;
	private String m_name;  
	private short m_validity = UNDEFINED;
	private  ScsData  m_scsData; 
    private long m_timestamp;
	
    public DacEIV(String name,  ScsData d){
		m_name = name;
		m_scsData = d;
	}
	
	public ScsData getScsData() {
		return m_scsData;
	}
	public void setScsData(ScsData d) {
		m_scsData = d;
	}
	public int getId() {
		return m_id;
	}
	public void setId(int id) {
		m_id = id;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	public short getValidity() {
		return m_validity;
	}
	public void setValidity(short validity) {
		m_validity = validity;
	}
	public long getMilliSec() {
		return m_timestamp;
	}
	public void setMilliSec(long ts) {
		m_timestamp = ts;
	}
}
