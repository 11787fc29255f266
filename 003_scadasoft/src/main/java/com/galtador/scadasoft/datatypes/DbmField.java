/*
 * Describes one database field by its path, optionally split into an absolute prefix and a
 * relative suffix. It also carries the field's current ScsData value, a numeric id and an opaque
 * user object that callers attach and read back.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.datatypes.client.ScsData;

public class DbmField {

	private String m_scsPath;
	private String m_scsPrefixPath;
	private String m_scsSuffixPath;
    private  ScsData  m_scsData; 
    private int m_id = -1;
    private Object m_userData = null;
	
	public DbmField(String scsAbsolutePrefixPath, String scsRelativeSuffixPath, int id){
		m_scsPrefixPath = scsAbsolutePrefixPath;
		m_scsSuffixPath = scsRelativeSuffixPath;
		// The full path joins the two parts with a colon, so prefix "A" and suffix "B" give "A:B".
		m_scsPath = m_scsPrefixPath + ':' + m_scsSuffixPath;
		m_id = id;
	}
	
	/**
	 * Without a suffix the whole path is kept as the prefix, the suffix is empty and the id stays
	 * -1.
	 */
	public DbmField(String scsPath){
		m_scsPath = scsPath;
		m_scsPrefixPath = m_scsPath;
		m_scsSuffixPath = "";
	}
	
	public DbmField(String scsPath, ScsData d){
		m_scsPath = scsPath;
		m_scsData = d;
		m_scsPrefixPath = m_scsPath;
		m_scsSuffixPath = "";
	}

	public String getScsPath() {
		return m_scsPath;
	}
	
	public String getScsPrefixPath() {
		return m_scsPrefixPath;
	}

	public String getScsSuffixPath() {
		return m_scsSuffixPath;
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
	
	
	@Override
	public String toString(){
		String s = "\n";
		s+= (m_scsPath != null)? m_scsPath:"";
		s+= "\n";
		s += (m_scsData != null)? m_scsData.toString() : "";
		return s;
	}

	public void setUserData(Object d) {
		m_userData = d;
	}
	
	public Object getUserData() {
		return m_userData;
	}
	
}
