/*
 * Holds a byte value that can arrive as raw bytes or as Base64 text. Each form is produced from
 * the other the first time it is asked for, and is then cached. Numeric, date and boolean reads
 * decode the bytes as UTF-8 text and parse that text through the ScsData helpers, while the string
 * read returns the Base64 form.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

import javax.xml.bind.DatatypeConverter;

public class ScsByteData extends ScsData{

	private byte[] m_value = null;
	private String m_base64Value = null;
	
	public ScsByteData(){
		super("", BIT);
		m_value = new byte[0];
	}
	
	public ScsByteData(String name, byte[] v){
		super(name, BIT);
		m_value = v;
	}
	
	public ScsByteData(String name, String v){
		super(name, BIT);
		m_base64Value = v;
	}
	
	/**
	 * For example, bytes spelling the text 42 give 42; the no-arg constructor's empty array gives
	 * 0 after a logged parse error.
	 */
	@Override
	public int getIntValue() {
		if(m_value == null)
			m_value = convertToByte(m_base64Value);
		return toInt(m_value);
	}
	@Override
	public float getFloatValue() {
		if(m_value == null)
			m_value = convertToByte(m_base64Value);
		return toFloat(m_value);
	}
	@Override
	public Date getDateValue() {
		if(m_value == null)
			m_value = convertToByte(m_base64Value);
		return toDate(m_value);
	}
	@Override
	public String getStringValue() {
		return getBase64Value();
	}
	@Override
	public boolean getBooleanValue() {
		if(m_value == null)
			m_value = convertToByte(m_base64Value);
		return toBoolean(m_value);
	}
	
	public String getBase64Value() {
		if(m_base64Value == null)
			m_base64Value = convertToBase64(m_value);
		return m_base64Value;
	}
	
	public byte[] getByteValue() {
		if(m_value == null)
			m_value = convertToByte(m_base64Value);
		return m_value;
	}

	
	private String convertToBase64(byte[] bval) {
		if(bval == null) 
			return "";
		
		return DatatypeConverter.printBase64Binary(bval);
	}
	
	private byte[] convertToByte(String b64val) {
		if(b64val == null)
			return new byte[0];
		
		return DatatypeConverter.parseBase64Binary(b64val);
	}
}
