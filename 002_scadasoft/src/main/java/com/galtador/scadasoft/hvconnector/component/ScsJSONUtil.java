/*
 * Converts SCADAsoft data values and snapshot file info into Jackson JSON nodes. addToJSONArray
 * appends a value to an array, and addToJSONNode stores it under its field path in an object; both
 * switch on the same type codes with the same mapping. Vectors and tables go through helpers:
 * addVectorToResult and addTableToResult append nested arrays, while ScsVectorToJSON and
 * ScsTableToJSON return standalone arrays. A table becomes an array of its field vectors. Scalar
 * TIME values keep milliseconds in their ISO-8601 text, while time vectors do not.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.ISO8601Utils;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsByteVectorData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatVectorData;
import com.galtador.scadasoft.datatypes.client.ScsIntVectorData;
import com.galtador.scadasoft.datatypes.client.ScsStringVectorData;
import com.galtador.scadasoft.datatypes.client.ScsTableData;
import com.galtador.scadasoft.datatypes.client.ScsTimeVectorData;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.services.proxy.SnapshotFileInfo;

public class ScsJSONUtil {
	/**
	 * Produces the {fileName, fileDate} object used for each entry of the GetInfo snapshot arrays.
	 */
	public static ObjectNode toJsonNode(SnapshotFileInfo info) {
		ObjectNode infoNode = JSComponentMgr.s_json_factory.objectNode();
		infoNode.put("fileName", info.getFileName());
		infoNode.put("fileDate", info.getFileDate());
		return infoNode;
	}

	public static void addToJSONArray(ArrayNode jsarray, ScsData scsdata) {
		// Converts according to the SCADAsoft data type code
		switch (scsdata.getType()) {
				case ScsData.UNDEFINED:
					jsarray.addNull();
				break;

				case ScsData.INT:
					jsarray.add(scsdata.getIntValue());
				break;

				case ScsData.FLOAT:
					jsarray.add(scsdata.getFloatValue());
				break;

				case ScsData.STRING:
					jsarray.add(scsdata.getStringValue());
				break;

				case ScsData.WSTRING:
					jsarray.add(scsdata.getStringValue());
				break;

				case ScsData.TIME: // A Date
					// The true flag keeps milliseconds, giving text such as "...T10:00:00.123Z",
					// unlike the vector path below.
					jsarray.add(ISO8601Utils.format(scsdata.getDateValue(), true));
				break;

				case ScsData.POINTER:
					jsarray.add(scsdata.getIntValue());
				break;

				case ScsData.BIT: { // A single byte
					// The cast assumes every BIT value is an ScsByteData; any other class throws
					// ClassCastException here.
					final ScsByteData scsByteData = (ScsByteData) scsdata;
					jsarray.add(scsByteData.getByteValue());
				}
				break;

				case ScsData.COMPLEX:
					jsarray.addNull();
				break;

				case ScsData.REF:
					jsarray.add(scsdata.getStringValue());
				break;

				case ScsData.VECTOR:
					addVectorToResult(jsarray, scsdata);
				break;

				case ScsData.TABLE:
					addTableToResult(jsarray, scsdata);
				break;
				case ScsData.LONG:
					// LONG, POINTER and OBJECT are emitted through getIntValue, and DOUBLE through
					// getFloatValue, so they come out as the same JSON numbers as INT and FLOAT.
					jsarray.add(scsdata.getIntValue());
				break;
				case ScsData.DOUBLE:
					jsarray.add(scsdata.getFloatValue());
				break;
				case ScsData.UNAUTHORIZED:
					jsarray.addNull();
				break;
				case ScsData.OBJECT:
					jsarray.add(scsdata.getIntValue());
				break;
				// An unknown type code appends nothing, so the array ends up one element shorter
				// than the number of values passed in.
				default:
				break;

		}

	}

	/**
	 * Adds a (scada) table as an array of its field vectors, or null when the data is not a table
	 * @param readResult
	 * @param scsData
	 */
	public static void addTableToResult(ArrayNode readResult, ScsData scsData) {
		// For example, a table with two int fields of three records each appends
		// [[1,2,3],[4,5,6]], with one inner array per field rather than per record.
		if (scsData instanceof ScsTableData) {
			ScsTableData table = (ScsTableData) scsData;
			ArrayNode v = readResult.addArray();
			for (int i = 0; i < table.getNbField(); i++) {
				addVectorToResult(v, table.getFieldVector(i));
			}
		} else
			readResult.addNull();
	}

	/**
	 * Appends one nested array holding the vector's elements; any other data, including null,
	 * appends JSON null instead.
	 */
	public static void addVectorToResult(ArrayNode readResult, ScsData scsData) {
		if (scsData instanceof ScsIntVectorData) {
			ScsIntVectorData iv = (ScsIntVectorData) scsData;
			ArrayNode v = readResult.addArray();
			for (int i = 0; i < iv.getArray().length; i++) {
				v.add(iv.getArray()[i]);
			}
		} else if (scsData instanceof ScsFloatVectorData) {
			ScsFloatVectorData fv = (ScsFloatVectorData) scsData;
			ArrayNode v = readResult.addArray();
			for (int i = 0; i < fv.getArray().length; i++) {
				v.add(fv.getArray()[i]);
			}
		} else if (scsData instanceof ScsStringVectorData) {
			ScsStringVectorData sv = (ScsStringVectorData) scsData;
			ArrayNode v = readResult.addArray();
			for (int i = 0; i < sv.getArray().length; i++) {
				v.add(sv.getArray()[i]);
			}
		} else if (scsData instanceof ScsByteVectorData) {
			ScsByteVectorData sv = (ScsByteVectorData) scsData;
			ArrayNode v = readResult.addArray();
			// The loop is bounded by getArray().length, but each element is read through
			// getByteValue(i).
			for (int i = 0; i < sv.getArray().length; i++) {
				v.add(sv.getByteValue(i));
			}
		} else if (scsData instanceof ScsTimeVectorData) {
			ScsTimeVectorData tv = (ScsTimeVectorData) scsData;
			ArrayNode v = readResult.addArray();
			for (int i = 0; i < tv.getNbRecord(); i++) {
				// ISO8601Utils.format(Date) uses UTC without milliseconds, so "...T10:00:00Z" here
				// compares with "...T10:00:00.123Z" for a scalar TIME.
				v.add(ISO8601Utils.format(tv.getDateValue(i)));
			}
		}
		else
			readResult.addNull();

	}

	public static void addToJSONNode(ObjectNode jsdata, DbmField f) {
		// Converts according to the SCADAsoft data type code
		switch (f.getScsData().getType()) {
				case ScsData.UNDEFINED:
					// ObjectNode.set turns a null value into a JSON null, so the key is still
					// present.
					jsdata.set(f.getScsPath(), null);
				break;

				case ScsData.INT:
					jsdata.put(f.getScsPath(), f.getScsData().getIntValue());
				break;

				case ScsData.FLOAT:
					jsdata.put(f.getScsPath(), f.getScsData().getFloatValue());
				break;

				case ScsData.STRING:
					jsdata.put(f.getScsPath(), f.getScsData().getStringValue());
				break;

				case ScsData.WSTRING:
					jsdata.put(f.getScsPath(), f.getScsData().getStringValue());
				break;

				case ScsData.TIME: // A Date
					jsdata.put(f.getScsPath(), ISO8601Utils.format(f.getScsData().getDateValue(), true));
				break;

				case ScsData.POINTER:
					jsdata.put(f.getScsPath(), f.getScsData().getIntValue());
				break;

				case ScsData.BIT: { // A single byte
					final ScsByteData scsByteData = (ScsByteData) f.getScsData();
					jsdata.put(f.getScsPath(), scsByteData.getByteValue());
				}
				break;

				case ScsData.COMPLEX:
					jsdata.set(f.getScsPath(), null);
				break;

				case ScsData.REF:
					jsdata.put(f.getScsPath(), f.getScsData().getStringValue());
				break;

				case ScsData.VECTOR:
					// ScsVectorToJSON and ScsTableToJSON return null for a mismatched subclass,
					// which set also stores as JSON null.
					jsdata.set(f.getScsPath(), ScsVectorToJSON(f.getScsData()));
				break;

				case ScsData.TABLE:
					jsdata.set(f.getScsPath(), ScsTableToJSON(f.getScsData()));
				break;
				case ScsData.LONG:
					jsdata.put(f.getScsPath(), f.getScsData().getIntValue());
				break;
				case ScsData.DOUBLE:
					jsdata.put(f.getScsPath(), f.getScsData().getFloatValue());
				break;
				case ScsData.UNAUTHORIZED:
					jsdata.set(f.getScsPath(), null);
				break;
				case ScsData.OBJECT:
					jsdata.put(f.getScsPath(), f.getScsData().getIntValue());
				break;
				default:
				break;

		}

	}

	private static ArrayNode ScsTableToJSON(ScsData scsData) {
		// Builds a detached array of field vectors, using the same layout as addTableToResult; it
		// returns null when the data is not an ScsTableData.
		if (scsData instanceof ScsTableData) {
			ScsTableData table = (ScsTableData) scsData;
			ArrayNode v = JSComponentMgr.s_json_factory.arrayNode();
			for (int i = 0; i < table.getNbField(); i++) {
				addVectorToResult(v, table.getFieldVector(i));
			}
			return v;
		} else
			return null;
	}

	private static ArrayNode ScsVectorToJSON(ScsData scsData) {
		// The array is allocated before the type check, but it is discarded and null is returned
		// when the data is none of the five vector subclasses.
		ArrayNode v = JSComponentMgr.s_json_factory.arrayNode();
		if (scsData instanceof ScsIntVectorData) {
			final ScsIntVectorData iv = (ScsIntVectorData) scsData;
			for (int i = 0; i < iv.getArray().length; i++) {
				v.add(iv.getArray()[i]);
			}
		} else if (scsData instanceof ScsFloatVectorData) {
			final ScsFloatVectorData fv = (ScsFloatVectorData) scsData;
			for (int i = 0; i < fv.getArray().length; i++) {
				v.add(fv.getArray()[i]);
			}
		} else if (scsData instanceof ScsStringVectorData) {
			final ScsStringVectorData sv = (ScsStringVectorData) scsData;
			for (int i = 0; i < sv.getArray().length; i++) {
				v.add(sv.getArray()[i]);
			}
		} else if (scsData instanceof ScsByteVectorData) {
			final ScsByteVectorData sv = (ScsByteVectorData) scsData;
			for (int i = 0; i < sv.getArray().length; i++) {
				v.add(sv.getByteValue(i));
			}
		} else if (scsData instanceof ScsTimeVectorData) {
			final ScsTimeVectorData tv = (ScsTimeVectorData) scsData;
			for (int i = 0; i < tv.getNbRecord(); i++) {
				v.add(ISO8601Utils.format(tv.getDateValue(i)));
			}
		}
		else
			return null;
		// An empty vector returns an empty array, not null.
		return v;

	}

}
