/*
 * Groups DbmField entries under a name and can carry one poller listener for the group.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.services.listeners.IPollerListener;

import java.util.ArrayList;
import java.util.List;

public class DbmFieldList {

	private List<DbmField> m_dbmfields = null;
	private String m_name = null;
	private IPollerListener m_listener = null;
	
	/**
	 * The given list is kept as is, so add() and getFields() act on the caller's list; a null list
	 * makes add() fail.
	 */
	public DbmFieldList(String name, List<DbmField> fieldList){
		m_name = name;
		m_dbmfields = fieldList;
	}

	public DbmFieldList(String name){
		m_name = name;
		m_dbmfields = new ArrayList<DbmField>();
	}

	public String getName() {
		return m_name;
	}

	public List<DbmField> getFields() {
		return m_dbmfields;
	}
	
	public IPollerListener getListener() {
		return m_listener;
	}

	public void setListener(IPollerListener l) {
		 m_listener = l;
	}
	
	
	public void add(DbmField f){
		m_dbmfields.add(f);
	}
	
}
