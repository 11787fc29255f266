/*
 * Base type for a named value with a type code. The scalar and indexed accessors here return "",
 * 0, null or false, and subclasses override them for the value they store. The static toX helpers
 * convert between int, float, Date, String, byte arrays and second/microsecond pairs. The
 * subclasses build their accessors on these helpers, so a change here changes the reads of every
 * value type.
 */
package com.galtador.scadasoft.datatypes.client;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScsData implements Serializable {

	private static final long serialVersionUID = -4577186018647437206L;

	private static final float HALF = 0.5f;
	private static final int DECIMAL = 10;
	private static final long MILLE = 1000L;
	private static final long MILLEL = 1000L;
	private static final float MILLEF = 1000.0f;
	private static final double MILLIONF = 1000000.0f;

	private static final Logger s_logger = LoggerFactory.getLogger(ScsData.class);
	
	/**
	 * Type codes kept in m_type; subclasses pass one to the constructor.
	 */
	public static final short UNDEFINED =0;
	public static final short INT = 1;
	public static final short FLOAT = 2;
	public static final short STRING = 3;
	public static final short WSTRING = 4;
	public static final short TIME = 5;
	public static final short POINTER = 6;
	public static final short BIT = 7;
	public static final short COMPLEX = 8;
	public static final short REF = 9;
	public static final short VECTOR = 10;
	public static final short TABLE = 11;
	public static final short LONG = 12;
	public static final short DOUBLE = 13;
	public static final short UNAUTHORIZED = 14;
	public static final short OBJECT = 15;



	private String m_name = "";  	//name of the variable.
	/**
	 * to know which type of data is stored.
	 */
	private short m_type = UNDEFINED; 

	public ScsData(){
	}
	
	public ScsData(String name, short t){
		m_name = name;
		m_type = t;
	}
	
	public void setName(String name){
		m_name = name;
	}
	
	public String getName(){
		return m_name;
	}
	
	public short getType(){
		return m_type;
	}

	/**
	 * A scalar value counts as one record of one field.
	 */
	public int getNbRecord(){
		return 1;
	}
	
	public int getNbField(){
		return 1;
	}
	
	public String getStringValue(){
		return "";
	}
	
	public float getFloatValue(){
		return 0.0f;
	}
	
	public int getIntValue(){
		return 0;
	}
	
	public Date getDateValue(){
		return null;
	}
	
	public boolean getBooleanValue(){
		return false;
	}
	
	public String getStringValue(int index){
		return "";
	}
	
	public float getFloatValue(int index){
		return 0.0f;
	}
	
	public int getIntValue(int index){
		return 0;
	}
	
	public Date getDateValue(int index){
		return null;
	}
	
	public boolean getBooleanValue(int index){
		return false;
	}

	/**
	 * Treats the int as seconds; the long multiplier keeps the product from overflowing int, so 5
	 * gives 5000 ms.
	 */
	public static Date toDate(int v){
		return new Date(v * MILLE);
	}

	/**
	 * For 1.25f, sec is 1 and msec is 250, giving 1250 ms.
	 */
	public static Date toDate(float v){
		long sec = (long)v;
		// milliseconds taken from the fractional part of the value
		long msec = (long) ((v - sec) * MILLEF);

		return new Date(sec* MILLEL +msec);
	}

	public static Date toDate(Date v){
		return v;
	}

	/**
	 * Unlike toDate(int), the parsed number is used directly as milliseconds, so "1500" gives 1.5
	 * s after the epoch; text that does not parse leaves the current time.
	 */
	public static Date toDate(String v){
		Date d = new Date();
		try{
			int i = Integer.parseInt(v,DECIMAL); 
			d.setTime(i);
		}catch(NumberFormatException e){
			s_logger.error("Error while parsing a int type to String");
		}
		return d;
	}
	
	/**
	 * For sec 1 and usec 300000 the result is 1000 + 300 = 1300 ms.
	 */
	public static Date toDate(long sec, long usec){
		return new Date(sec * MILLEL+ usec/MILLEL);
	}

	@Override
	public String toString(){
		return "name='" + ((m_name != null)? m_name : "") + "' type= " + m_type + " value= "+ getStringValue();
	}

	public static float toFloat(int v){
		return v;
	}

	public static float toFloat(float v){
		return v;
	}

	/**
	 * Milliseconds divided by 1000 give seconds with a fraction.
	 */
	public static float toFloat(Date v){
		return (v.getTime()/MILLEF); 
	}

	public static float toFloat(String v){
		if(v == null){
			s_logger.error("Error while parsing a Float type to String");
			return 0.0f;
		}
		try{
				return Float.parseFloat(v);
		}catch(NumberFormatException e){
			s_logger.error("Error while parsing a Float type to String");
		}
		return 0.0f;
		
	}
	
	public static float toFloat(long sec, long usec){
		return (float)(sec + usec/MILLIONF); // exemple=1.3,  sec=1,  usec=300,000.  
	}

	public static int toInt(int v){
		return v;
	}

	/**
	 * Adding one half and then truncating rounds positive values to the nearest int, so 2.5 gives
	 * 3 and 2.4 gives 2, while truncation toward zero turns -2.6 into -2.
	 */
	public static int toInt(float v){
		return (int)(v + HALF); 
	}

	/**
	 * Whole seconds since the epoch, with the milliseconds dropped.
	 */
	public static int toInt(Date v){
		return (int)(v.getTime()/MILLE);
	}

	/**
	 * A null or non-numeric string is logged and gives 0.
	 */
	public static int toInt(String v){
		try{
			return Integer.parseInt(v,DECIMAL);
		}catch(NumberFormatException e){
			s_logger.error("Error while parsing a int type to String");
		}
		return 0;
	}

	/**
	 * The microseconds are dropped.
	 */
	public static int toInt(long sec, long usec){
		return (int)sec; 
	}

	public static String toString(int v){
		return Integer.toString(v);
	}

	public static String toString(float v){
		return Float.toString(v);
	}

	public static String toString(Date v) {
		return v.toString();
	}

	public static String toString(String v){
		return v;
	}

	/**
	 * For sec 1 and usec 300000 the text is "1 300000".
	 */
	public static String toString(long sec, long usec){
		StringBuilder sb =new StringBuilder(""+sec).append(" ").append(usec);
		return sb.toString();
	}

	public static boolean toBoolean(int v){
		return (v != 0);
	}

	public static boolean toBoolean(float v){
		return (v != 0);
	}

	public static boolean toBoolean(long sec, long usec){
		return (sec != 0 || usec != 0);
	}

	/**
	 * Only "true" and "on" in any letter case, and the exact "1", give true; null and any other
	 * text give false.
	 */
	public static boolean toBoolean(String v){ 
		if("true".equalsIgnoreCase(v)){
			return true;
		}else if("1".equals(v)){
			return true;
		}else if("on".equalsIgnoreCase(v)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Byte arrays are decoded as UTF-8 text and then parsed by the String overloads, so they
	 * follow the same rules and defaults.
	 */
	public static int toInt(byte[] v){
		return toInt(new String(v, StandardCharsets.UTF_8));
	}

	public static float toFloat(byte[] v){
		return toFloat(new String(v, StandardCharsets.UTF_8));
	}
	
	public static Date toDate(byte[] v){
		return toDate(new String(v, StandardCharsets.UTF_8));
	}

	
	public static boolean toBoolean(byte[] v){
		return toBoolean(new String(v, StandardCharsets.UTF_8));
	}
	
	public static String toString(byte[] v){
		return toString(new String(v, StandardCharsets.UTF_8));
	}
}
