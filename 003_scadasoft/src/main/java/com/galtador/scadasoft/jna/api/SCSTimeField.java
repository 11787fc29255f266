package com.galtador.scadasoft.jna.api;

import com.sun.jna.Structure;

/**
 * Native time value { int64 tv_sec; int64 tv_usec; }, returned by value by the DBM and OLS accessors.
 */
@Structure.FieldOrder({"tv_sec", "tv_usec"})
public class SCSTimeField extends Structure {

	// The field order and the two 64-bit widths must match the native struct: 16 bytes.
	public long tv_sec;
	public long tv_usec;

	// Implementing Structure.ByValue makes JNA return the struct itself rather than a pointer to
	// it.
	public static class ByValue extends SCSTimeField implements Structure.ByValue {
	}
}
