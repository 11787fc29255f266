package com.galtador.scadasoft.services.proxy;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.DbmFieldList;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsByteVectorData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsFloatVectorData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.datatypes.client.ScsIntVectorData;
import com.galtador.scadasoft.datatypes.client.ScsStringData;
import com.galtador.scadasoft.datatypes.client.ScsStringVectorData;
import com.galtador.scadasoft.datatypes.client.ScsTableData;
import com.galtador.scadasoft.datatypes.client.ScsTimeData;
import com.galtador.scadasoft.datatypes.client.ScsTimeVectorData;
import com.galtador.scadasoft.jna.api.IJNADbmPollerApi;
import com.galtador.scadasoft.jna.api.IJNADbmServerApi;
import com.galtador.scadasoft.jna.api.SCSTimeField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy to a DBM server.
 */
public class ScsDbmServicesProxy extends ScsServicesProxy implements IJNADbmServerApi.DbmReadFunc
{

	private static final Logger s_logger = LoggerFactory.getLogger(ScsDbmServicesProxy.class);

	private static IJNADbmServerApi s_dbmAPI = null;
	private static IJNADbmPollerApi s_pollAPI = null;

	private int m_dbmServerHandle;          // C handle to the DbmService.

	static {

		s_logger.info("load JNA API: IJNADbmServerApi");
		try {
			// Both interfaces are bound to the same native library. If loading fails, the statics
			// stay null.
			s_dbmAPI = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADbmServerApi.class);
			s_pollAPI = Native.loadLibrary(ScsConnectorProxy.LIBRARY_NAME, IJNADbmPollerApi.class);
		}
		catch(Throwable e) {
			s_logger.error("cannot load IJNADbmServerApi : {}",e.getMessage());
		}
	}

	/* list of points to read / value read */
	private volatile List<DbmField> m_fieldList = null;

	/*----------------------------------------------------------------------------*/
	/**
	 * Read a set of Dbm points.
	 * The read values are stored into the fields of the list by dbmReadCallback().
	 * @param dbmList a DbmFieldList containing service address and field name
	 * @return true if read is ok
	 */
	public synchronized boolean read(DbmFieldList dbmList) {
		if(	dbmList != null && dbmList.getFields() !=null && dbmList.getFields().size() != 0 && s_api != null) {
			// The list must be published before the native call, because the callback fills it
			// during that call. The field is volatile so the callback sees this assignment.
			m_fieldList = dbmList.getFields();
			int nbaddress = m_fieldList.size();
			String[] addressList = new String[nbaddress];
			int jdx = 0;
			for (DbmField field : m_fieldList) {
				addressList[jdx] = field.getScsPath();
				jdx++;
			}
			// Only -1 counts as failure. On success the read values are already stored in the
			// DbmField objects of dbmList.
			int ret = s_dbmAPI.JNA_DbmServer_Read(m_dbmServerHandle, addressList, nbaddress, this);
			// Clearing it after the call keeps any later callback from writing into the caller's
			// list. Because read() is synchronized, one proxy serves only one list at a time.
			m_fieldList = null;
			return (ret != -1);
		}
		return false;
	}



	// ----------------------------------------------------------------------------

	/**
	 * Write a set of Dbm points
	 *
	 * @param dbmList a DbmFieldList containing service address and field name
	 * @return true if write is ok
	 */
	public synchronized boolean write(DbmFieldList dbmList)
	{
		// A null or empty list never reaches the native call and is reported as a failure.
		if(dbmList ==null || dbmList.getFields() ==null || dbmList.getFields().size() == 0 || s_api ==null) return false;
		s_logger.debug("write {} values to server '{}@{}'", dbmList.getFields().size(), getSrvName(), getEnvName());
		int count = dbmList.getFields().size();

		String[] addressList = new String[count];
		int[] datatypeList = new int[count];
		String[] valueList = new String[count];

		int idx = 0;
		for(DbmField field :dbmList.getFields()) {
			ScsData scsdata = field.getScsData();
			addressList[idx] = field.getScsPath();
			// Every value is sent as its string form together with its type code. Each field must
			// carry a non-null ScsData.
			datatypeList[idx] = scsdata.getType();
			valueList[idx] = scsdata.getStringValue();
			idx++;
		}

		// Addresses, types and values are passed as parallel arrays of equal length count, indexed
		// by the same field position.
		int ret = s_dbmAPI.JNA_DbmServer_Write(m_dbmServerHandle, count, addressList, datatypeList, valueList);
		if(ret == -1) {
			s_logger.error("write addresses to server '{}@{}' fail!",getSrvName(),getEnvName());
		}
		return (ret != -1);
	}


	/*----------------------------------------------------------------------------*/
	/**
	 * This is the callback given to JNA_DbmServer_Read.
	 * It is called by the C API with the array of read values.
	 */
	@Override
	public void dbmReadCallback(int count, Pointer dbmDataArray)
	{
		// m_fieldList is non-null only while read() is inside the native call. A callback that
		// arrives at any other time is ignored and writes into no list.
		if(m_fieldList == null) return;

		s_logger.debug("reading {} values on server '{}@{}'", count, getSrvName(), getEnvName());
		int idx = 0;
		// Results are matched to fields by position only. Entry idx of dbmDataArray is written
		// into the idx-th field of m_fieldList, in the same order read() built the address array.
		// The count argument is only logged.
		for(DbmField dbmfield:m_fieldList) {

			// Element idx of the native pointer array sits at byte offset POINTER_SIZE * idx. On a
			// 64-bit JVM, idx 3 gives offset 24. The long cast keeps the product in long
			// arithmetic.
			Pointer dbmData = dbmDataArray.getPointer((long)Native.POINTER_SIZE * idx);
			int readType = s_pollAPI.getDbmValueType(dbmData);
			// The vector and table tests must come before the scalar type tests. A vector also
			// reports its element type through getDbmValueType (setVectorData dispatches on the
			// same codes), so a vector of ints would otherwise take the scalar int branch.
			if(s_pollAPI.isVector(dbmData) == 1) {// this is a vector!
				setVectorData(dbmfield, dbmData);
			}
			else if (s_pollAPI.isTable(dbmData) == 1) {// this is a table!
				setTableData(dbmfield, dbmData);
			}
			else if(readType == 2) { // float
				float v = s_pollAPI.getDbmValueAsFloat(dbmData);
				dbmfield.setScsData(new ScsFloatData("",v));
			}
			else if(readType == 1) { // int
				int v = s_pollAPI.getDbmValueAsInt(dbmData);
				dbmfield.setScsData(new ScsIntData("",v));
			}
			else if(readType == 3 || readType == 9) { // text or enum
				String v = s_pollAPI.getDbmValueAsString(dbmData);
				dbmfield.setScsData(new ScsStringData("",v));
			}
			else if(readType == 5) { // time
				SCSTimeField.ByValue v = s_pollAPI.getDbmValueAsTimeval(dbmData);
				dbmfield.setScsData(new ScsTimeData("", v.tv_sec,v.tv_usec));
			}
			else if(readType == 7) { // binary
				PointerByReference byteBuffer = new PointerByReference();
				int bufSize = s_pollAPI.getDbmValueAsByte(dbmData, byteBuffer);
				// getByteArray copies bufSize bytes from the native buffer into a new Java array.
				// The returned ScsByteData does not point into native memory.
				dbmfield.setScsData(new ScsByteData("", byteBuffer.getValue().getByteArray(0, bufSize)));
			}
			else {
				s_logger.error("read error: unknown point {} on server '{}@{}'",dbmfield.getScsPath(),getSrvName(),getEnvName());
				// An unknown type still replaces the field's previous value with an empty ScsData,
				// so no stale value from an earlier read survives.
				dbmfield.setScsData(new ScsData());

			}

			++ idx;
		}
	}

	/**
	 * Builds a ScsTableData with nbRecords rows and one column per native field, added in field
	 * index order. The table is attached to the field first, and the columns are then added to
	 * that same object.
	 */
	private void setTableData(DbmField dbmfield, Pointer dbmData) {
		int nbFields = s_pollAPI.getDbmDataNbFields(dbmData);
		int nbRecords = s_pollAPI.getDbmDataNbRecords(dbmData);
		ScsTableData table = new ScsTableData("", nbRecords);
		dbmfield.setScsData(table);
		for(int i=0;i < nbFields; i++) {
			int readType = s_pollAPI.getDbmFieldType(dbmData, i);
			PointerByReference mem = new PointerByReference();
			if(readType == 1) { // int
				// When a column is empty, an empty column of the same type is still added. This
				// keeps the column positions equal to the native field indexes.
				int count = s_pollAPI.getDbmValueAsIntVector(dbmData, i, mem);
				if(count > 0) {
					table.addIntField("",new ScsIntVectorData("", mem.getValue().getIntArray(0, count)));
				}
				else {
					table.addIntField("");
				}
			}
			else if(readType == 2) { // float
				int count = s_pollAPI.getDbmValueAsFloatVector(dbmData, i, mem);
				if(count > 0) {
					table.addFloatField("",new ScsFloatVectorData("", mem.getValue().getFloatArray(0, count)));
				}
				else {
					table.addFloatField("");
				}
			}
			else if(readType == 3 || readType == 9) { // text or enum
				int count = s_pollAPI.getDbmValueAsStringVector(dbmData, i, mem);
				if(count > 0) {
					// getStringArray reads until a null pointer rather than by count, so the
					// native string array must be null-terminated. count only decides between a
					// filled and an empty column.
					table.addStringField("",new ScsStringVectorData("", mem.getValue().getStringArray(0,"UTF-8")));
				}
				else {
					table.addStringField("");
				}
			}
			else if(readType == 5) { // time
				PointerByReference mem2 = new PointerByReference();
				int count = s_pollAPI.getDbmValueAsTimeVector(dbmData, i, mem, mem2);
				if(count > 0) {
					// Time values come back as two parallel native arrays of count longs each, one
					// through mem and one through mem2. Both must hold at least count entries.
					table.addTimeField("",new ScsTimeVectorData("", mem.getValue().getLongArray(0, count), mem2.getValue().getLongArray(0, count)));
				}
				else {
					table.addTimeField("");
				}
			}
			else if(readType == 7) { // binary
				PointerByReference byteBuffer = new PointerByReference();
				IntByReference byteBufferSize = new IntByReference();
				int count = s_pollAPI.getDbmValueAsByteVector(dbmData, i, byteBuffer, byteBufferSize);
				if(count > 0) {
					byte[][] byteVec = new byte[count][];
					int bufSize = byteBufferSize.getValue();
					// The native result is an array of count pointers, one per element. Every
					// element is read with the same byteBufferSize, so all elements share one
					// length. For example, count 3 with size 16 gives three 16-byte arrays.
					Pointer[] bufPtr =  byteBuffer.getValue().getPointerArray(0, count);
					for(int idx=0; idx<count; idx++) {
						byteVec[idx] = bufPtr[idx].getByteArray(0, bufSize);
					}
					table.addByteField("",new ScsByteVectorData("", byteVec));
				}
				else {
					table.addByteField("",new ScsByteVectorData("", nbRecords));
				}
				// The free is called whether or not count is positive. It must stay after the
				// copies above: each getByteArray has already copied its bytes into the Java heap
				// before the native buffers are released.
				s_pollAPI.freeDbmValueAsByteVectorData(byteBuffer.getValue());
			}
			else {
				s_logger.error("read error: unknown point {} on server '{}@{}'",dbmfield.getScsPath(),getSrvName(),getEnvName());
				dbmfield.setScsData(new ScsData());
			}
		}
	}

	/**
	 * Fills the field with a vector value of the element type reported for the point. The native
	 * calls read field index 0.
	 */
	private void setVectorData(DbmField dbmfield, Pointer dbmData) {
		int readType = s_pollAPI.getDbmValueType(dbmData);
		PointerByReference mem = new PointerByReference();
		if(readType == 1) { // int
			int count = s_pollAPI.getDbmValueAsIntVector(dbmData, 0, mem);
			if(count > 0) {
				dbmfield.setScsData(new ScsIntVectorData("", mem.getValue().getIntArray(0, count)));
			}
			else {
				// An empty vector is stored instead of leaving the field unchanged, so a
				// zero-length result is still reported as a value.
				dbmfield.setScsData(new ScsIntVectorData(0));
			}
		}
		else if(readType == 2) { // float
			int count = s_pollAPI.getDbmValueAsFloatVector(dbmData, 0, mem);
			if(count > 0) {
				dbmfield.setScsData(new ScsFloatVectorData("", mem.getValue().getFloatArray(0, count)));
			}
			else {
				dbmfield.setScsData(new ScsFloatVectorData(0));
			}
		}
		else if(readType == 3 || readType == 9) { // text or enum
			int count = s_pollAPI.getDbmValueAsStringVector(dbmData, 0, mem);
			if(count > 0) {
				// This read also relies on a null-terminated native array, not on count.
				dbmfield.setScsData(new ScsStringVectorData("", mem.getValue().getStringArray(0,"UTF-8")));
			}
			else {
				dbmfield.setScsData(new ScsStringVectorData(0));
			}
		}
		else if(readType == 5) { // time
			PointerByReference mem2 = new PointerByReference();
			int count = s_pollAPI.getDbmValueAsTimeVector(dbmData, 0, mem, mem2);
			if(count > 0) {
				// The two long arrays are built from parallel native arrays of the same length,
				// count.
				dbmfield.setScsData(new ScsTimeVectorData("", mem.getValue().getLongArray(0, count), mem2.getValue().getLongArray(0, count)));
			}
			else {
				dbmfield.setScsData(new ScsTimeVectorData(0));
			}
		}
		else if(readType == 7) { // binary
			PointerByReference byteBuffer = new PointerByReference();
			IntByReference byteBufferSize = new IntByReference();
			int count = s_pollAPI.getDbmValueAsByteVector(dbmData, 0, byteBuffer, byteBufferSize);
			if(count > 0) {
				byte[][] byteVec = new byte[count][];
				int bufSize = byteBufferSize.getValue();
				// Every element is copied with the single length in byteBufferSize. For example,
				// count 2 with size 8 yields two arrays of 8 bytes each.
				Pointer[] bufPtr =  byteBuffer.getValue().getPointerArray(0, count);
				for(int idx=0; idx<count; idx++) {
					byteVec[idx] = bufPtr[idx].getByteArray(0, bufSize);
				}
				dbmfield.setScsData(new ScsByteVectorData("", byteVec));
			}
			else {
				dbmfield.setScsData(new ScsByteVectorData(0));
			}
			// As in the table case, the native byte buffers are released only after every element
			// has been copied into Java arrays.
			s_pollAPI.freeDbmValueAsByteVectorData(byteBuffer.getValue());
		}
		else {
			s_logger.error("read error: unknown point {} on server '{}@{}'",dbmfield.getScsPath(),getSrvName(),getEnvName());
			dbmfield.setScsData(new ScsData());
		}
	}

	
	
	// ----------------------------------------------------------------------------

	/**
	 * Return all loaded classes, in a String array
	 *
	 * @return classes, in a String array
	 */
	public synchronized String[] getClasses()
	{
		// Like the other getters, this returns its failure value (null, false or -1) when the
		// native interface did not load.
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			s_dbmAPI.JNA_DbmServer_GetClasses(m_dbmServerHandle, mem, count);
			if(count.getValue()>0) {
				// The string array is read up to its null terminator. count only decides whether
				// null is returned, so zero classes gives null, not an empty array.
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get class name of a given instance
	 *
	 * @param dbpoint point address
	 * @return class name
	 */
	public synchronized String getClassName(String dbpoint)
	{
		if(s_dbmAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetClassName(m_dbmServerHandle, dbpoint, mem);
			// A negative return means failure. Only then is mem left unread and null returned.
			if(ret >= 0) {
				return mem.getValue().getString(0);
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get class ID from a given instance.
	 * This function will return -1 if there is an error otherwise a non negative integer
	 *
	 * @param dbpoint point address
	 * @return class ID
	 */
	public synchronized int getClassId(String dbpoint)
	{
		if(s_dbmAPI != null) {
			IntByReference cid = new IntByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetClassId(m_dbmServerHandle, dbpoint, cid);
			if(ret >= 0) {
				return cid.getValue();
			}
		}
		return -1;
	}



	// ----------------------------------------------------------------------------

	/**
	 * Get custom class ID from a given instance.
	 * This function will return -1 if there is an error, otherwise a non negative integer
	 *
	 * @param dbpoint point address
	 * @return custom class ID
	 */
	public synchronized int getUserClassId(String dbpoint)
	{
		if(s_dbmAPI != null) {
			IntByReference cid = new IntByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetUserClassId(m_dbmServerHandle, dbpoint, cid);
			if(ret >= 0) {
				return cid.getValue();
			}
		}
		return -1;
	}

	// ----------------------------------------------------------------------------

	/**
	 * Information about a class.
	 *
	 * The class information contains the number of its instances and its polling parameters:
	 * short term and mid-term polling period and nb of historised elements.
	 */

	public static class DbmClassInfo {
		public DbmClassInfo(int nbinstances, int classid, int stPeriod, int mtPeriod, int nbST, int nbMT){
			m_nbInstances=nbinstances; m_classId=classid;
			m_stPeriodicity= stPeriod; m_nbStHistorised=nbST;
			m_mtPeriodicity =mtPeriod; m_nbMtHistorised=nbMT;
		}
		public int m_nbInstances = 0;       ///< nb of instances in the class
		public int m_classId = -1;          ///< classe id.
		public int m_stPeriodicity = 0;     ///< short-term polling period
		public int m_nbStHistorised = 0;    ///< nb of ST historised elements
		public int m_mtPeriodicity = 0;     ///< mid-term polling period
		public int m_nbMtHistorised = 0;    ///< nb of MT historised elements
	}

	// ----------------------------------------------------------------------------

	/**
	 * Get information about a class, given its name
	 *
	 * @param className name of the class
	 * @return class information, or null on error
	 */
	public synchronized DbmClassInfo getClassInfo(String className)
	{
		if(s_dbmAPI != null) {
			IntByReference nbinstances = new IntByReference();
			IntByReference classid = new IntByReference();
			IntByReference stPeriod = new IntByReference();
			IntByReference mtPeriod = new IntByReference();
			IntByReference nbST = new IntByReference();
			IntByReference nbMT = new IntByReference();

			int ret = s_dbmAPI.JNA_DbmServer_GetClassInfo(m_dbmServerHandle, className,
				nbinstances, classid, stPeriod, mtPeriod, nbST, nbMT);
			if(ret >= 0) {
				return new DbmClassInfo(
					nbinstances.getValue(),
					classid.getValue(),
					stPeriod.getValue(),
					mtPeriod.getValue(),
					nbST.getValue(),
					nbMT.getValue()
					);
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get alias of a given point
	 *
	 * @param dbaddress point address
	 * @return alias
	 */

	public synchronized String getAlias(String dbaddress)
	{
		if(s_dbmAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetAlias(m_dbmServerHandle, dbaddress, mem);
			if(ret >= 0) {
				return mem.getValue().getString(0);
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get full path of a given instance point
	 *
	 * @param dbaddress point
	 * @return full path
	 */
	public synchronized String getFullPath(String dbaddress)
	{
		if(s_dbmAPI != null) {
			PointerByReference mem = new PointerByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetFullPath(m_dbmServerHandle, dbaddress, mem);
			if(ret >= 0) {
				return mem.getValue().getString(0);
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------
	/**
	 * Get children of a given point.
	 *
	 * @param dbaddress point address
	 * @return children of a given point, in a String array- full path address
	 */
	public synchronized String[] getChildren(String dbaddress)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			s_dbmAPI.JNA_DbmServer_GetChildren(m_dbmServerHandle, dbaddress, mem, count);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get aliases of the children of a given point.
	 *
	 * @param dbaddress point address
	 * @return aliases of the children of a given point, in a String array
	 */
	public synchronized String[] getChildrenAliases(String dbaddress)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			s_dbmAPI.JNA_DbmServer_GetChildrenAliases(m_dbmServerHandle, dbaddress, mem, count);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * The function looks for all the instances issued from class called
	 * className and whose path contain the substring subTree.
	 *
	 * @param className name of the class
	 * @param subTree substring that instances should contain
	 * @return name address of instances
	 */
	public synchronized String[] getInstancesByClassName(String className, String subTree)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			// The native call takes subTree as its last argument, after the output parameters.
			s_dbmAPI.JNA_DbmServer_GetInstancesByClassName(m_dbmServerHandle, className, mem, count, subTree);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * The function looks for all the instances issued from the class with ID
	 * classId and whose path contain the substring subTree.
	 *
	 * @param classId class ID
	 * @param subTree substring that instances should contain
	 * @return name address of instances
	 */
	public synchronized String[] getInstancesByClassId(int classId, String subTree)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			s_dbmAPI.JNA_DbmServer_GetInstancesByClassId(m_dbmServerHandle, classId, mem, count, subTree);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	//----------------------------------------------------------------------------

	/**
	 * The function looks for all the instances issued from the class with custom ID
	 * classId and whose path contain the substring subTree.
	 *
	 * @param classId custom class id
	 * @param subTree substring that instances should contain
	 * @return name address of instances
	 */
	public synchronized String[] getInstancesByUserClassId(int classId, String subTree)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			s_dbmAPI.JNA_DbmServer_GetInstancesByUserClassId(m_dbmServerHandle, classId, mem, count, subTree);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	//----------------------------------------------------------------------------
	/**
	 * The function looks for all the instances whose alias or short path matches with regular expression <regexpr>
	 *
	 * @param regexpr regular expression to match
	 * @param subTree sub-tree to search in
	 * @return name address of instances corresponding to the search criteria
	 */
	public synchronized String[] queryByName(String regexpr, String subTree)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			// The native argument order is subTree, then regexpr, which is the reverse of this
			// method's parameters.
			s_dbmAPI.JNA_DbmServer_QueryByName(m_dbmServerHandle, subTree, regexpr, mem, count);
			if(count.getValue()>0) {
				return mem.getValue().getStringArray(0, "UTF-8");
			}
		}
		return null;
	}


	//--------------------------------------------------------------------------------

	/**
	 * Describe the structure of an attribute.
	 * This class is to be used with getAttributeStructure() to describe the structure of an attribute.
	 * Fields have the following meaning:
	 * * m_attType		@ref SCS_ATT_TYPE_XXX values for the attribute type.
	 * * m_fieldCount	for tables, number of fields in the table. 1 for other types.
	 * * m_recordCount	if the table has historisation parameters, this is the number of historised values. Ignored for other types.
	 * * m_recordSize	size of the internal structure for m_attType= @ref SCS_ATT_TYPE_TABLE.
	 * * m_fields		names of fields of the table.
	 */
	public static class ScsAttDesc {
		/**
		 * These are the values m_attType can take in results from getAttributeStructure.
		 */
		public static final int SCS_ATT_TYPE_SCALAR = 0;        ///< the attribute is a scalar
		public static final int SCS_ATT_TYPE_VECTOR = 1;        ///< the attribute is a vector
		public static final int SCS_ATT_TYPE_TABLE = 2;     	 ///< the attribute is a table

		public int m_attType = 0;       // Any SCS_ATT_TYPE_XXX value for the attribute type.
		public int m_fieldCount = 0;    // for tables, number of fields in the table. 1 for other types
		public int m_recordCount = 0;   // if the table is historised, this is the number of historised values
		public int m_recordSize = 0;    // size of the internal structure for m_attType= SCS_ATT_TYPE_TABLE
		public List<String> m_fields = null;    // names of fields of the table
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get the structure of an attribute.
	 * The attAddress is the address of the attribute, given as usual by the CPF address and the name of the attribute: REACTOR_3.Temp_regulation.Error
	 * If the attribute is a table with historisation parameters, m_recordCount contains number of historised values.
	 * @param attAddress att address
	 * @return attribute structure
	 */
	public synchronized ScsAttDesc getAttributeStructure(String attAddress)
	{
		if(s_dbmAPI != null) {
			IntByReference attType = new IntByReference();
			IntByReference fieldCount = new IntByReference();
			IntByReference recordCount = new IntByReference();
			IntByReference recordSize = new IntByReference();
			PointerByReference fieldNames = new PointerByReference();
			int ret = s_dbmAPI.JNA_DbmServer_GetAttributeStructure(
				m_dbmServerHandle,
				attAddress,
				attType,
				fieldCount,
				recordCount,
				recordSize,
				fieldNames
			);
			// Only a return of exactly 0 counts as success here. Other methods accept any
			// non-negative value.
			if(ret == 0) {
				ScsAttDesc attdesc = new ScsAttDesc();
				attdesc.m_attType = attType.getValue();
				attdesc.m_fieldCount = fieldCount.getValue();
				attdesc.m_recordCount = recordCount.getValue();
				attdesc.m_recordSize = recordSize.getValue();
				// Field names are fetched only when there is more than one field. For scalars and
				// vectors m_fields stays null.
				if(attdesc.m_fieldCount>1){
					attdesc.m_fields = new ArrayList<>();
					String[] sarray = fieldNames.getValue().getStringArray(0, "UTF-8");
					attdesc.m_fields.addAll(Arrays.asList(sarray));
				}
				return attdesc;
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Get attributes of an instance or class
	 * Example: REACTOR
	 *
	 * @param pointAddress point class name
	 * @return attributes of an instance or class
	 */
	public synchronized List<String> getAttributes(String pointAddress)
	{
		if(s_dbmAPI != null) {
			IntByReference count = new IntByReference();
			PointerByReference mem = new PointerByReference();
			// In this native call the count comes before the result pointer, unlike the other list
			// getters.
			s_dbmAPI.JNA_DbmServer_GetAttributes(m_dbmServerHandle, pointAddress, count, mem);
			if(count.getValue() >0) {
				List<String> attList = new ArrayList<>();
				String[] sarray = mem.getValue().getStringArray(0, "UTF-8");
				attList.addAll(Arrays.asList(sarray));
				return attList;
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Class of description attributes
	 */
	public static class ScsClassDesc {
		public String[]  m_attributeNames;
		public int[]   	 m_valueScsTypes;
		public String[]  m_defaultValues;
	}

	// ----------------------------------------------------------------------------

	/**
	 * Get attributes description of a class
	 * Example: REACTOR
	 *
	 * @param className name of the class
	 * @return class description
	 */
	public synchronized ScsClassDesc getAttributesDescription(String className)
	{
		if(s_dbmAPI != null) {
			PointerByReference attrNames = new PointerByReference();
			PointerByReference valueTypes = new PointerByReference();
			PointerByReference defaultValues = new PointerByReference();
			IntByReference count = new IntByReference();
			s_dbmAPI.JNA_DbmServer_GetAttributesDescription(m_dbmServerHandle, className,
				attrNames, valueTypes, defaultValues, count);
			if(count.getValue()>0) {
				ScsClassDesc cinfo = new ScsClassDesc();
				cinfo.m_attributeNames = attrNames.getValue().getStringArray(0, "UTF-8");
				// The type codes are read by count, while names and defaults are read up to a null
				// terminator. The three arrays are expected to have the same length.
				cinfo.m_valueScsTypes = valueTypes.getValue().getIntArray(0, count.getValue());
				cinfo.m_defaultValues = defaultValues.getValue().getStringArray(0, "UTF-8");
				return cinfo;
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------
	// CalculationEngine
	// ----------------------------------------------------------------------------
	// Disabled
	public static final int 	SCS_CEOperationMode_DISABLED = 0;       	///< Formula is not evaluated
	// Disabled and no run
	public static final int 	SCS_CEOperationMode_DISABLED_NORUN = 1; 	///< Formula is not evaluated, and won’t be executed at startup

	// Enabled
	public static final int 	SCS_CEOperationMode_ENABLED = 2;        	///< Formula is evaluated
	/**
	 * Operation modes 2 and up evaluate the formula, and 0 and 1 do not.
	 */
	public static final int 	SCS_CEOperationMode_ENABLED_OPT_A = 3;  	///< Formula is evaluated, and enabled option A
	public static final int 	SCS_CEOperationMode_ENABLED_NORUN = 4;  	///< Formula is evaluated, and won’t be executed at startup


	// ----------------------------------------------------------------------------

	/**
	 * Get calculation engine operation mode
	 *
	 * @param points points array, strings such as REACTOR?.Power.Formula
	 * @return operation mode
	 */
	public synchronized int[] getCEOper(String[] points)
	{
		if(s_dbmAPI != null) {
			PointerByReference mem = new PointerByReference();
			// points must not be null. Its length is both the count sent to the native side and
			// the length of the returned array, one mode per point in the same order.
			int ret = s_dbmAPI.JNA_DbmServer_GetCEOper(m_dbmServerHandle, points, mem, points.length);
			if(ret == 0) {
				return mem.getValue().getIntArray(0,points.length);
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Enable/Disable an attribute formula
	 *
	 * @param points points array, strings such as REACTOR?.Power.Formula
	 * @param operationIndicators operation indicators array
	 * @return true if success
	 */
	public synchronized boolean controlCE(String[] points, int[] operationIndicators)
	{
		if(s_dbmAPI != null) {
			// operationIndicators is paired with points by index, and the native side is given
			// points.length as the count. It therefore needs at least that many entries.
			int ret = s_dbmAPI.JNA_DbmServer_ControlCE(m_dbmServerHandle, points, operationIndicators, points.length);
			return (ret == 0);
		}
		return false;
	}

	
	// ----------------------------------------------------------------------------

	/**
	 * Get attributes formulas of an instance or class
	 * Example: REACTOR
	 *
	 * @param pointAddress point class name
	 * @return attributes formulas of an instance or class
	 */
	public synchronized List<String> getAttributeFormulas(String pointAddress)
	{
		if(s_dbmAPI != null) {
			PointerByReference formulas = new PointerByReference();
			// Only the formulas are returned. The other two outputs are requested because the
			// native signature requires them.
			PointerByReference evaluationOrders = new PointerByReference(); // not used
			PointerByReference activationStates = new PointerByReference(); // not used
			IntByReference count = new IntByReference();
			s_dbmAPI.JNA_DbmServer_GetAttributeFormulas(m_dbmServerHandle, pointAddress, formulas,
				evaluationOrders, activationStates, count);
			if(count.getValue() >0) {
				List<String> formulaList = new ArrayList<>();
				String[] farray = formulas.getValue().getStringArray(0, "UTF-8");
				formulaList.addAll(Arrays.asList(farray));
				return formulaList;
			}
		}
		return null;
	}


	// ----------------------------------------------------------------------------

	/**
	 * Set attribute formula
	 *
	 * @param attrAddress attribute address, such as REACTOR?.Power.Formula
	 * @param formula formula to set
	 * @return true if success
	 */
	public synchronized boolean setAttributeFormula(String attrAddress, String formula )
	{
		if(s_dbmAPI != null) {
			int ret = s_dbmAPI.JNA_DbmServer_SetAttributeFormula(m_dbmServerHandle, attrAddress, formula);
			return (ret == 0);
		}
		return false;
	}

	
	// ----------------------------------------------------------------------------
	// Snapshot Calling
	// ----------------------------------------------------------------------------

	/**
	 * Force a call to a snapshot command
	 *
	 * @param path snapshot script name, optional path
	 * @param binaryMode if true, the snapshot uses the server’s
	 * binary mode, the given path must contain
	 * the full path and filename prefix
	 * @return true if the snapshot was ordered
	 */
	public synchronized boolean forceSnapshot(String path, boolean binaryMode)
	{
		if(s_dbmAPI != null) {
			// Binary mode is sent as 0 and the other mode as 1.
			int snapMode = 0;
			if(!binaryMode) snapMode = 1;
			String snapPath = "";
			// A null path is sent as an empty string, so the native side never receives null.
			if(path != null) snapPath = path;
			int ret = s_dbmAPI.JNA_DbmServer_ForceSnapshot(m_dbmServerHandle, snapMode, snapPath);
			return (ret != -1);
		}
		return false;
	}
	
	// ----------------------------------------------------------------------------
	
	/*******************************************************************
	 * Statistics on the DataBase activity
	 */
	public static class ScsDatabaseInfo {
		public long m_size;       //< Size in octets of the file.
		public int m_nbClasses;  	//< Number of loaded classes
		public int m_nbInstances; //< Number of loaded instances
		public int m_nbFormulas;  //< Number of active formulas
		public String m_scsPath;  //< SCS_PATH of the file on the disk.
	}
	
	
	public synchronized ScsDatabaseInfo getDatabaseInfo()
	{
		if(s_dbmAPI != null) {
			LongByReference size = new LongByReference();       	//< Size in octets of the file.
			IntByReference nbClasses = new IntByReference();  		//< Number of loaded classes
			IntByReference nbInstances = new IntByReference();		//< Number of loaded instances
			IntByReference nbFormulas = new IntByReference();  	//< Number of active formulas
			PointerByReference scsPath = new PointerByReference();  //< SCS_PATH of the file on the disk.
			int ret = s_dbmAPI.JNA_DbmServer_GetDatabaseInfo(m_dbmServerHandle, size, nbClasses, nbInstances, nbFormulas, scsPath);
			if(ret == 0) {
				ScsDatabaseInfo info = new ScsDatabaseInfo();
				info.m_size = size.getValue();
				info.m_nbClasses = nbClasses.getValue();
				info.m_nbInstances = nbInstances.getValue();
				info.m_nbFormulas = nbFormulas.getValue();
				// The path is decoded as UTF-8 from native memory only after a return of exactly
				// 0.
				info.m_scsPath = scsPath.getValue().getString(0, "UTF-8");
				return info;
			}
		}
		return null;
	}
	
	
	// ----------------------------------------------------------------------------


	public synchronized List<String> getUserFormulasNames()
	{
		if(s_dbmAPI != null) {
			IntByReference nbUserFormulas = new IntByReference();	 // [in,out] number of found formulas
			PointerByReference formulasNames = new PointerByReference(); // [in,out] user formulas names
			// This output is requested only because the native signature requires it. Its content
			// is not read.
			PointerByReference classNames = new PointerByReference(); // [in,out] class names of the user formulas, not used
			s_dbmAPI.JNA_DbmServer_GetUserFormulasNames(m_dbmServerHandle, nbUserFormulas, formulasNames, classNames);
			if(nbUserFormulas.getValue() >0) {
				List<String> attList = new ArrayList<>();
				String[] sarray = formulasNames.getValue().getStringArray(0, "UTF-8");
				attList.addAll(Arrays.asList(sarray));
				return attList;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------

	/**
	 * Creates a new ScsDbmServicesProxy object.
	 *
	 * @param envName environment name (cf SZSCS)
	 * @param srvName service name (cf SZSCS)
	 */
	public ScsDbmServicesProxy(String envName, String srvName) {
		super(envName, srvName);


		// The connection is opened once, at construction. The returned handle is also stored in
		// m_dbmServerHandle, which every DBM call in this class uses.
		m_srvHandle = s_api.JNA_ConnectToDbmServer(getEnvName(), getSrvName(), m_notificationCallback);
		m_dbmServerHandle = m_srvHandle;
	}

}
