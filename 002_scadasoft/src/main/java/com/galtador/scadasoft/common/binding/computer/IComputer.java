package com.galtador.scadasoft.common.binding.computer;

import com.galtador.scadasoft.common.binding.data.IData;

import java.util.Map;

/**
 * Computes one attribute value from several named inputs (MultiInputBinding@computer names the
 * implementing class).
 */
public interface IComputer
{
	/**
	 * The map holds the named inputs; returns the single computed value.
	 */
	IData compute(Map<String, IData> data);
}
