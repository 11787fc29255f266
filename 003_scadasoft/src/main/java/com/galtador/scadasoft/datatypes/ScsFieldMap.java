/*
 * Maps names to ScsData values and tags the whole set with a mode telling whether it is a
 * creation, an update or a deletion; the mode starts UNDEFINED unless one is given.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.datatypes.client.ScsData;

import java.util.HashMap;
import java.util.Iterator;

public class ScsFieldMap extends HashMap<String,  ScsData> {

	private static final long serialVersionUID = -1986549077487560462L;
	
	public static final int UNDEFINED = 0;
	public static final int CREATE = 1;
	public static final int UPDATE= 2;
	public static final int DELETION = 3;

	private int m_mode = UNDEFINED;

	public ScsFieldMap(){
		super();
	}
	
	public ScsFieldMap(int mode){
		super();
		m_mode = mode;
	}
	
	public void setMode(int mode){
		m_mode =mode;
	}
	
	public int getMode(){
		return m_mode;
	} 
	
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("mode=").append(m_mode).append('\n');

		// Values come out in HashMap order, not insertion order, one per line after the mode line.
		Iterator<ScsData> it = this.values().iterator();
		while(it.hasNext()){
			ScsData field = it.next();
			sb.append(field.toString());
			sb.append('\n');
		}
		return sb.toString();
	}
}
