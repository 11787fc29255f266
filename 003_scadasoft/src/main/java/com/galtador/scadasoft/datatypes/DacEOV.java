/*
 * Mutable holder pairing a variable name with its ScsData value; the constructor sets both and
 * each setter replaces one.
 */
package com.galtador.scadasoft.datatypes;

import com.galtador.scadasoft.datatypes.client.ScsData;

/**
 * A named external output variable value; twin of DacEIV.
 */
public class DacEOV {

	private String m_name;
	private ScsData m_scsData;

	public DacEOV(String name, ScsData d){
		m_name = name;
		m_scsData = d;
	}

	public ScsData getScsData() {
		return m_scsData;
	}
	public void setScsData(ScsData d) {
		m_scsData = d;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
}
