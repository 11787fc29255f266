/*
 * Exposes a real-time database server to JSON requests: each annotated handler is one named
 * request that reads its parameters, calls one method on a shared DBM services proxy, and turns
 * the result into a JSON object or an error object. The proxy is created in doComponentInit, and
 * every handler first checks that it is connected, returning the not-connected error before
 * touching any parameter. Most handlers pass client addresses through convertToRTDBAddress before
 * the server call; the class-name, class-id, subTree, regexpr and path inputs are passed as given.
 * Server exceptions are caught as Throwable, logged with the class prefix, and turned into the
 * unknown-server-error code with the exception message appended.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.datatypes.DbmFieldList;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.datatypes.client.ScsStringData;
import com.galtador.scadasoft.datatypes.client.ScsTimeData;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsDbmServicesProxy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handlers are matched to request names through their SCSJSONRequest annotations; the method name
 * does not matter. Each takes the request object and a sourceId that no handler here reads.
 */
public class DbmComponent extends AbstractJSComponent {

    /**
     * Returned by doRead only, when the proxy read call reports failure.
     */
    public static final int c_DBM_SERVER_ERROR = 201;
	/**
	 * Returned when a lookup on a single address gives null or a negative id: class name, class
	 * id, user class id, alias and full path.
	 */
	public static final int c_UNKNOWN_DBADDRESS = 202;
	/**
	 * Returned by doGetClassInfo only, when the proxy has no info for the named class.
	 */
	public static final int c_UNKNOWN_DBCLASS = 203;
	
	/**
	 * Shared by all handlers; every catch block logs the full Throwable here before building the
	 * error object.
	 */
	private static final Logger s_logger = LoggerFactory.getLogger(DbmComponent.class);
	/**
	 * Prepended to each logged exception message so log lines from this component can be grouped.
	 */
	private static final String LOG_PREFIX = "[DbmComponent] ";

	/**
	 * Single proxy to the server named "DbmServer", shared by every handler, and null until
	 * doComponentInit runs.
	 */
	private ScsDbmServicesProxy m_dbmService;
	
	/**
	 * Default Constructor
	 */
	public DbmComponent() {
		// Stays null on purpose; the proxy needs the remote environment from the configuration
		// manager, which is read in doComponentInit.
		m_dbmService = null;
	}
	
	/**
	 * Component initialization.
	 */
	@Override
	public void doComponentInit() {
		// Must run before any request is dispatched, since every handler dereferences m_dbmService
		// in its connection check. Calling it again replaces the proxy with a new one.
		m_dbmService = new ScsDbmServicesProxy(SCSConfManager.instance().getRemoteEnv(), "DbmServer");
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public String getName() {
		// Fixed name for this component, returned as a constant independent of any state.
		return "DbmComponent";
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public String getDescription() {
		// Fixed description text; it depends on no state.
		return "Use this component to access SCADAsoft RTDB read/write features.";
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(value = "multiWriteValue",
    inputParam = {
		@SCSJSONParameter(
	        value = "values", 
            type = SCSJSONParameter.SCSJSONParamType.OBJECT, 
            mandatory = false,
    		defaultValue = "{}"
    	),
		@SCSJSONParameter(
	        value = "timeValues", 
            type = SCSJSONParameter.SCSJSONParamType.OBJECT, 
            mandatory = false,
    		defaultValue = "{}"
    	)
    })
	public ObjectNode doWrite(ObjectNode req, String sourceId) {

		// Checked before any parameter is read, so a disconnected server answers with the
		// not-connected code whatever the request contains.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		
		// Both "values" and "timeValues" entries go into this single list, so the whole request
		// reaches the server in one write call. An address that appears in both objects is added
		// twice.
		DbmFieldList dbmfields = new DbmFieldList("writegroup");
		
        // Defaults to an empty object, so a request without "values" adds nothing here and moves
        // on to "timeValues".
        ObjectNode values = getObjectParam("values", req);
		// Fields are taken in the JSON object's own order, and that order is kept in the write
		// list.
		Iterator<Map.Entry<String, JsonNode>> itr = values.fields();
		while (itr.hasNext()) {
			Map.Entry<String, JsonNode> e = itr.next();
			// The client key is converted before use as the field address; the JSON value itself
			// is not changed.
			String address = m_notifManager.convertToRTDBAddress(e.getKey());
			DbmField f = new DbmField(address);
			
			// The JSON type picks the server data type. Jackson's isInt is true only for numbers
			// stored as int, so an integer past int range, such as 3000000000, matches none of the
			// three branches. Booleans, nulls, arrays and objects match none either, and such
			// entries are silently left out of the write.
			if (e.getValue().isInt()) {
				f.setScsData(new ScsIntData("", e.getValue().asInt()));
				dbmfields.add(f);
			}
			else if (e.getValue().isFloatingPointNumber()) {
				// The double is narrowed to float, so 0.1 is sent as the nearest float value and
				// large or very precise numbers lose digits.
				f.setScsData(new ScsFloatData("", (float)e.getValue().asDouble()));
				dbmfields.add(f);
			}
			else if (e.getValue().isTextual()) {
				// Text is sent as a string value as is; numeric-looking text such as "12" stays a
				// string and is not converted to a number.
				f.setScsData(new ScsStringData("", e.getValue().asText()));
				dbmfields.add(f);
			}
		}

		// Same conversion and type test as above, but every accepted entry is finally written as a
		// time value.
		values = getObjectParam("timeValues", req);
		itr = values.fields();
		while (itr.hasNext()) {
			Map.Entry<String, JsonNode> e = itr.next();
			String address = m_notifManager.convertToRTDBAddress(e.getKey());
			DbmField f = new DbmField(address);
			
			// d only records whether the JSON type is int, floating point or text; the object
			// built here is not written. Entries of other types leave it null and are skipped.
			ScsData d = null;
			if (e.getValue().isInt()) {
				d = new ScsIntData("", e.getValue().asInt());
			}
			else if (e.getValue().isFloatingPointNumber()) {
				d = new ScsFloatData("", (float)e.getValue().asDouble());
			}
			else if (e.getValue().isTextual()) {
				d = new ScsStringData("", e.getValue().asText());
			}
			
			// Only entries that passed the type test above get a time value.
			if (d != null) {
				// "<seconds> <microseconds>", or seconds alone
				String t = e.getValue().asText();
				// Only the first space splits the text; for "42 500" sp is 2, and everything after
				// it is parsed as microseconds.
				int sp = t.indexOf(" ");
				// Trace for "42 500": seconds are the text before the space, 42. For "42" there is
				// no space (sp is -1) and the whole text gives 42. A floating-point value such as
				// 1.5 reads as "1.5", which Long.parseLong rejects; since this loop is outside the
				// try below, that NumberFormatException leaves the method instead of becoming an
				// error object.
				long s = Long.parseLong(sp < 0 ? t : t.substring(0, sp));
				// With no space the microseconds default to 0, so "42" becomes 42 seconds and 0
				// microseconds; "42 500" gives 500.
				long us = sp < 0 ? 0 : Long.parseLong(t.substring(sp + 1));
				// Both numbers go to the time value without range checks here, so a microsecond
				// part of 1000000 or more is passed on as given.
				f.setScsData(new ScsTimeData("", s, us));
				// Added after the plain values, so in the list all time fields follow all plain
				// fields.
				dbmfields.add(f);
			}
		}

		// Assigned only on success; both failure paths return from inside the try or catch.
		ObjectNode resp;	
		try {
			// A false result means the server reported a failure; an exception means the call
			// itself failed. Both end in the unknown-server-error code, and only the exception
			// path appends its message.
			boolean r = m_dbmService.write(dbmfields);
		    if (r) {
			    resp = JSComponentMgr.s_json_factory.objectNode();		    
		    }
		    else {
			    // An empty write list still reaches the server call, so the result of an empty
			    // request depends on what the proxy returns for no fields.
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doWrite FAILURE: error when calling SCS server");
		    }
		
		} catch (Throwable t) {
			// Throwable is caught, so errors as well as exceptions from the proxy become an error
			// response instead of leaving the handler.
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doWrite FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		// Success returns an empty object; the client gets no per-field status.
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "multiReadValue", 
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY, 
	            mandatory = true,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "dbvalue", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
		}
    )
	public ObjectNode doRead(ObjectNode req, String sourceId) {

		// Same connection guard as every handler, checked before the mandatory "dbaddress" array
		// is read.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		
        // The parameter is declared mandatory, so the request framework is expected to enforce its
        // presence before this call.
        ArrayNode addr = getArrayParam("dbaddress", req);

        // Built before the read so the empty-list branch and the success branch fill the same
        // object.
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode(); 

        // The fields are filled in place by the proxy read, so this list carries both the request
        // addresses and the results.
        DbmFieldList dbmfields = new DbmFieldList("readgroup");
        for (JsonNode naddr : addr) {
			// Each array element is read as text; a non-text element becomes its text form through
			// asText before conversion.
			String address = m_notifManager.convertToRTDBAddress(naddr.asText());
			dbmfields.add(new DbmField(address));
		}
        
        // Results are appended in list order, so the i-th entry of "dbvalue" answers the i-th
        // address sent.
        ArrayNode readResult = JSComponentMgr.s_json_factory.arrayNode();
		// An empty address array returns "dbvalue" as [] without calling the server.
		if (dbmfields.getFields().size() == 0) {
	        // Returns empty list
			resp.set("dbvalue", readResult);
		}
		else {
			// Unlike most handlers, this call is not inside a try, so an exception from the proxy
			// or from the JSON conversion leaves the method.
			if (m_dbmService.read(dbmfields)) {
			    // Reached only after a successful read, so each field's data is whatever the
			    // server filled in for that address.
			    for (DbmField f : dbmfields.getFields()) {
					// Conversion of each data object into a JSON element is left to ScsJSONUtil,
					// called once per field in order.
					ScsJSONUtil.addToJSONArray(readResult, f.getScsData());
			    }
			    resp.set("dbvalue", readResult);
			}
			else {
			    // A failed read uses the DBM server code, not the unknown-server-error code used
			    // by the write path.
			    return buildErrorObject(c_DBM_SERVER_ERROR, "BAManagerComponent:doRead FAILURE: error when calling SCS server");
			}
		}
		
		// Either an object holding the "dbvalue" array, possibly empty, or the early error object
		// returned above.
		return resp;
    }

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetClasses",
        outputParam = {
    		@SCSJSONParameter(
    	        value = "classList", 
                type = SCSJSONParameter.SCSJSONParamType.ARRAY
            )
        }
    )
	public ObjectNode doGetClasses(ObjectNode req, String sourceId) {

		// This request takes no input parameters; the guard is its only precondition.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}

		ObjectNode resp;	
		try {
			resp = JSComponentMgr.s_json_factory.objectNode();
		    // A null result is treated the same as no classes: the response then has an empty
		    // "classList".
		    String[] inst = m_dbmService.getClasses();
		    ArrayNode classList = JSComponentMgr.s_json_factory.arrayNode();

		    // Names are copied one by one in server order; nothing is sorted or de-duplicated.
		    if (inst != null) {
		    	for (int i=0; i < inst.length; i++) {
		    		classList.add(inst[i]);
		    	}
		    }
		    // "classList" is always set on success, so clients can rely on the key being present.
		    resp.set("classList", classList);

		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			// The exception message is appended, so an exception with no message gives the text
			// "null" at the end.
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetClasses FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetClassName",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "className", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING
	    	)
		}
    )
	public ObjectNode doGetClassName(ObjectNode req, String sourceId) {

		// Guard first; "dbaddress" is read only once the server is known to be connected.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;	
		try {
            // Read inside the try, so a failure while reading the parameter is also turned into
            // the unknown-server-error code.
            String dbaddress = getStringParam("dbaddress", req);
			dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
			resp = JSComponentMgr.s_json_factory.objectNode();
	        // The converted address is sent, and it is also the one shown in the not-found message
	        // below.
	        String cname = m_dbmService.getClassName(dbaddress);
	        // A null name means the address is unknown, which gets its own error code separate
	        // from server failures.
	        if (cname != null) {
	        	resp.put("className", cname);
			}
	        else {
			    // The message holds the converted address, which may differ from the text the
			    // client sent.
			    return buildErrorObject(c_UNKNOWN_DBADDRESS, "BAManagerComponent:doGetClassName cannot find class name of point: " + dbaddress);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetClassName FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetClassId",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "classId", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	)
		}
    )
	public ObjectNode doGetClassId(ObjectNode req, String sourceId) {

		// Same guard and parameter path as doGetClassName; only the proxy call and the success
		// test differ.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;	
		try {
            String dbaddress = getStringParam("dbaddress", req);
			dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
			resp = JSComponentMgr.s_json_factory.objectNode();
	        // A numeric id is returned where doGetClassName returns a string.
	        int cid = m_dbmService.getClassId(dbaddress);
	        // Zero counts as a valid id; any negative value, such as -1, is taken as an unknown
	        // address.
	        if (cid >= 0) {
	        	resp.put("classId", cid);
			}
	        else {
			    // A negative id maps to the unknown-address code, the same one the name lookup
			    // uses.
			    return buildErrorObject(c_UNKNOWN_DBADDRESS, "BAManagerComponent:doGetClassId cannot find class id of point: " + dbaddress);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetClassId FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetUserClassId",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "userclassId", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	)
		}
    )
	public ObjectNode doGetUserClassId(ObjectNode req, String sourceId) {

		// Same guard, parameter handling and success test as doGetClassId, but against the user
		// class id.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;	
		try {
            String dbaddress = getStringParam("dbaddress", req);
			dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
			resp = JSComponentMgr.s_json_factory.objectNode();
	        // A separate id space from getClassId; a negative value again means not found.
	        int cid = m_dbmService.getUserClassId(dbaddress);
	        // As in doGetClassId, 0 is accepted and only negative values fail.
	        if (cid >= 0) {
	        	resp.put("userclassId", cid);
			}
	        else {
			    return buildErrorObject(c_UNKNOWN_DBADDRESS, "BAManagerComponent:doGetUserClassId cannot find user class id of point: " + dbaddress);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetUserClassId FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with Parameters).
     */
	@SCSJSONRequest(
		value = "GetClassInfo",
        inputParam = {
		    @SCSJSONParameter(
	            value = "className", 
		        type = SCSJSONParameter.SCSJSONParamType.STRING, 
		        mandatory = true
		    )
        },
        outputParam = {
			@SCSJSONParameter(
		        value = "classId", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbInstances", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "mtPeriodicity", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "stPeriodicity", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbMtHistorised", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbStHistorised", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	)
        }
    )
	public ObjectNode doGetClassInfo(ObjectNode req, String sourceId) {

		// The class name is the input here, not an address, so no conversion is applied before the
		// proxy call.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;	
		try {
            String className = getStringParam("className", req);
			resp = JSComponentMgr.s_json_factory.objectNode();
	        // Returns a whole info record; each field is copied to its own key in the response.
	        ScsDbmServicesProxy.DbmClassInfo cinfo = m_dbmService.getClassInfo(className);
	        // Six keys are set from the record; note that field m_nbStHistorised maps to
	        // "nbStHistorised" and m_mtPeriodicity to "mtPeriodicity" one-to-one.
	        if (cinfo != null) {
	        	resp.put("classId", cinfo.m_classId);
	        	resp.put("nbInstances", cinfo.m_nbInstances);
	        	resp.put("mtPeriodicity", cinfo.m_mtPeriodicity);
	        	resp.put("stPeriodicity", cinfo.m_stPeriodicity);
	        	resp.put("nbMtHistorised", cinfo.m_nbMtHistorised);
	        	resp.put("nbStHistorised", cinfo.m_nbStHistorised);
			}
	        else {
			    // An unknown class gets the dedicated class error code rather than the address
			    // one.
			    return buildErrorObject(c_UNKNOWN_DBCLASS, "BAManagerComponent:doGetClassInfo cannot find info for class: " + className);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetClassInfo FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetAlias",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "alias", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING
	    	)
		}
    )
	public ObjectNode doGetAlias(ObjectNode req, String sourceId) {

		// Guard first; unlike the class lookups, the parameter is read and converted before the
		// try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Outside the try, so a failure while reading or converting the address is not turned into
        // an error object here.
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
	        // The proxy is called before the response object is built, so nothing is allocated
	        // when the call throws.
	        String alias = m_dbmService.getAlias(dbaddress);	        
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        // Null means no alias for that address, reported with the unknown-address code.
	        if (alias != null) {
	        	resp.put("alias", alias);
			}
	        else {
			    return buildErrorObject(c_UNKNOWN_DBADDRESS, "BAManagerComponent:doGetAlias cannot find alias of point: " + dbaddress);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAlias FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetFullPath",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "fullPath", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING
	    	)
		}
    )
	public ObjectNode doGetFullPath(ObjectNode req, String sourceId) {

		// Same structure as doGetAlias, with the full path in place of the alias.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
	        // A null path is reported below as an unknown address rather than a server failure.
	        String fullPath = m_dbmService.getFullPath(dbaddress);	        
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        if (fullPath != null) {
	        	resp.put("fullPath", fullPath);
			}
	        else {
			    return buildErrorObject(c_UNKNOWN_DBADDRESS, "BAManagerComponent:doGetFullPath cannot find full path of point: " + dbaddress);
	        }
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAlias FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetChildren",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = false,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "children", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetChildren(ObjectNode req, String sourceId) {

		// Guard first; "dbaddress" is optional here and defaults to the empty string.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // The empty-string default is still passed through convertToRTDBAddress, and whatever that
        // gives is the parent asked for.
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);		
		ObjectNode resp;	
		try {
	        // Null from the proxy gives an empty "children" array rather than an error, so an
	        // unknown parent and a leaf look the same to the client.
	        String[] inst = m_dbmService.getChildren(dbaddress);
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        ArrayNode children = JSComponentMgr.s_json_factory.arrayNode();
	        // Child names are copied in server order.
	        if (inst != null) {
	        	for (int i=0; i < inst.length; i++) {
	        		children.add(inst[i]);
	        	}
	        }
			resp.set("children", children);
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetChildren FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetChildrenAliases",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = false,
	    		defaultValue = ""
			)
		},
		outputParam = {
			@SCSJSONParameter(
			    value = "childrenAliases", 
		        type = SCSJSONParameter.SCSJSONParamType.ARRAY
			)
    	}
    )
	public ObjectNode doGetChildrenAliases(ObjectNode req, String sourceId) {

		// Same structure and defaults as doGetChildren, returning aliases instead of names.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);		
		ObjectNode resp;	
		try {
	        // Null again becomes an empty array; an unknown parent is not reported as an error.
	        String[] inst = m_dbmService.getChildrenAliases(dbaddress);
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        ArrayNode childrenAliases = JSComponentMgr.s_json_factory.arrayNode();
	        if (inst != null) {
	        	for (int i=0; i < inst.length; i++) {
	        		childrenAliases.add(inst[i]);
	        	}
	        }
			resp.set("childrenAliases", childrenAliases);
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetChildrenAliases FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetInstancesByClassName",
		inputParam = {
			@SCSJSONParameter(
		        value = "className", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			),
			@SCSJSONParameter(
		        value = "subTree", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = false,
	    		defaultValue = ""
			)
    	},
		outputParam = {
			@SCSJSONParameter(
		        value = "instances", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetInstancesByClassName(ObjectNode req,	String sourceId) {

		// Guard first; both parameters are then read outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Holds the class name, not an id, and is sent without address conversion.
        String cid = getStringParam("className", req);
        // subTree defaults to the empty string and is passed unconverted, unlike the addresses in
        // other handlers.
        String subTree = getStringParam("subTree", req);
		ObjectNode resp;
		try {
	        // How an empty subTree is read, for example as the whole database, is decided by the
	        // proxy.
	        String[] inst = m_dbmService.getInstancesByClassName(cid, subTree);
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        ArrayNode instanceList = JSComponentMgr.s_json_factory.arrayNode();
	        if (inst != null) {
	        	for (int i=0; i < inst.length; i++) {
	        		instanceList.add(inst[i]);
	        	}
	        }
			resp.set("instances", instanceList);

		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetInstancesByClassName FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetInstancesByClassId",
		inputParam = {
			@SCSJSONParameter(
		        value = "classId", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER, 
	            mandatory = true
			),
			@SCSJSONParameter(
		        value = "subTree", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = false,
	    		defaultValue = ""
			)
    	},
		outputParam = {
			@SCSJSONParameter(
		        value = "instances", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetInstancesByClassId(ObjectNode req,	String sourceId) {

		// Same flow as doGetInstancesByClassName, with a numeric class id as the filter.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Read as an int; the value is passed without a range check here.
        int cid = getIntParam("classId", req);
        String subTree = getStringParam("subTree", req);
		ObjectNode resp;
		try {
	        // A null result gives an empty "instances" array, so an unknown id is not told apart
	        // from a class with no instances.
	        String[] inst = m_dbmService.getInstancesByClassId(cid, subTree);
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        ArrayNode instanceList = JSComponentMgr.s_json_factory.arrayNode();
	        if (inst != null) {
	        	for (int i=0; i < inst.length; i++) {
	        		instanceList.add(inst[i]);
	        	}
	        }
			resp.set("instances", instanceList);

		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetInstancesByClassId FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetInstancesByUserClassId",
		inputParam = {
			@SCSJSONParameter(
		        value = "userClassId", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER, 
	            mandatory = true
			),
			@SCSJSONParameter(
		        value = "subTree", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = false,
	    		defaultValue = ""
			)
    	},
		outputParam = {
			@SCSJSONParameter(
		        value = "instances", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetInstancesByUserClassId(ObjectNode req, String sourceId) {

		// Same flow as doGetInstancesByClassId, filtering by user class id.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Read as an int and passed as is; negative ids are not rejected here.
        int cid = getIntParam("userClassId", req);
        String subTree = getStringParam("subTree", req);
		ObjectNode resp;
		try {
	        String[] inst = m_dbmService.getInstancesByUserClassId(cid, subTree);
	        resp = JSComponentMgr.s_json_factory.objectNode();
	        ArrayNode instanceList = JSComponentMgr.s_json_factory.arrayNode();
	        if (inst != null) {
	        	for (int i=0; i < inst.length; i++) {
	        		instanceList.add(inst[i]);
	        	}
	        }
			resp.set("instances", instanceList);

		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetInstancesByUserClassId FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "QueryByName",
    inputParam = {
		@SCSJSONParameter(
	        value = "regexpr", 
            type = SCSJSONParameter.SCSJSONParamType.STRING, 
            mandatory = true
		),
		@SCSJSONParameter(
	        value = "subTree", 
            type = SCSJSONParameter.SCSJSONParamType.STRING, 
            mandatory = false,
    		defaultValue = ""
		)
	},
	outputParam = {
		@SCSJSONParameter(
	        value = "instances", 
            type = SCSJSONParameter.SCSJSONParamType.ARRAY
    	)
	}
    )
public ObjectNode doQueryByName(ObjectNode req, String sourceId) {

	// Guard first; both parameters are then read outside the try.
	if (!m_dbmService.isConnected()) {
		s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
		return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
	}

    // Passed unconverted, with the empty-string default when absent.
    String subTree = getStringParam("subTree", req);
    String regexpr = getStringParam("regexpr", req);

	ObjectNode resp;
	try {
        // The pattern text is handed to the proxy unchanged; its syntax and matching rules are
        // defined there.
        String[] inst = m_dbmService.queryByName(regexpr, subTree);
        resp = JSComponentMgr.s_json_factory.objectNode();
        ArrayNode instanceList = JSComponentMgr.s_json_factory.arrayNode();
        if (inst != null) {
        	for (int i=0; i < inst.length; i++) {
        		instanceList.add(inst[i]);
        	}
        }
		resp.set("instances", instanceList);

	} catch (Throwable t) {
		s_logger.error(LOG_PREFIX + t.getMessage(), t);
		return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doQueryByName FAILURE: error when calling SCS server: " + t.getMessage());
	}		
	return resp;
}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetAttributeStructure",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
				value = "attType", // 0 scalar 1: vector 2: table
				type = SCSJSONParameter.SCSJSONParamType.STRING
		    ),
			@SCSJSONParameter(
				value = "fieldCount", 
				type = SCSJSONParameter.SCSJSONParamType.NUMBER
			),
			@SCSJSONParameter(
				value = "recordCount", 
				type = SCSJSONParameter.SCSJSONParamType.NUMBER
		    ),
			@SCSJSONParameter(
		        value = "recordSize", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
			),
			@SCSJSONParameter(
		        value = "fieldNames", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
		}
    )
	public ObjectNode doGetAttributeStructure(ObjectNode req, String sourceId) {
		
		// Guard first; the address is read and converted outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
			// A null record leaves the response as an empty object with no keys and no error,
			// unlike the lookups that return an unknown-address error.
			ScsDbmServicesProxy.ScsAttDesc ainfo = m_dbmService.getAttributeStructure(dbaddress);
			resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode fieldList = JSComponentMgr.s_json_factory.arrayNode();
			// Every key below is set only when a record came back.
			if (ainfo != null) {
				// The numeric attribute type becomes a name; a value matching none of the three
				// constants leaves "attType" out while the counts are still set.
				if (ainfo.m_attType == ScsDbmServicesProxy.ScsAttDesc.SCS_ATT_TYPE_SCALAR) {
					resp.put("attType", "SCALAR");
				}
				else if (ainfo.m_attType == ScsDbmServicesProxy.ScsAttDesc.SCS_ATT_TYPE_TABLE) {
					resp.put("attType", "TABLE");
				}
				else if (ainfo.m_attType == ScsDbmServicesProxy.ScsAttDesc.SCS_ATT_TYPE_VECTOR) {
					resp.put("attType", "VECTOR");				
				}
				// The three counts are copied as is, with no check that they agree with the length
				// of the field list.
				resp.put("fieldCount", ainfo.m_fieldCount);
				resp.put("recordCount", ainfo.m_recordCount);
				resp.put("recordSize", ainfo.m_recordSize);
				// A null field list gives an empty "fieldNames" array rather than omitting the
				// key.
				if (ainfo.m_fields != null) {
					for (String elt: ainfo.m_fields) {
						fieldList.add(elt);
					}
				}
				// Set after the counts, so a record always yields "fieldNames", possibly empty.
				resp.set("fieldNames", fieldList); 
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAttributeStructure FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetAttributes",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "attributes", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetAttributes(ObjectNode req, String sourceId) {
		
		// Guard first; the address is read and converted outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
			// A null list is treated as no attributes and gives an empty "attributes" array.
			List<String> elements = m_dbmService.getAttributes(dbaddress);
	        resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode attList = JSComponentMgr.s_json_factory.arrayNode();
			// Attribute names are copied in list order.
			if (elements != null) {
				for (String v : elements) {
					attList.add(v);
				}
			}
			resp.set("attributes", attList); 
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAttributes FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetAttributesDescription",
		inputParam = {
			@SCSJSONParameter(
		        value = "className", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "attributesDesc", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetAttributesDescription(ObjectNode req, String sourceId) {
		
		// The class name is used as given; no address conversion is applied.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Mandatory, so it is expected to be present when the handler runs.
        String className = getStringParam("className", req);
		ObjectNode resp;	
		try {
			// A null description gives an empty "attributesDesc" array, not an error.
			ScsDbmServicesProxy.ScsClassDesc cinfo = m_dbmService.getAttributesDescription(className);
			resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode attList = JSComponentMgr.s_json_factory.arrayNode();
			if (cinfo != null) {
		        // The loop runs over the names array and uses the same index into the type and
		        // default arrays, so those two must be at least as long; a shorter one throws,
		        // which the catch turns into the unknown-server-error code.
		        for (int i=0; i<cinfo.m_attributeNames.length; i++) {
		        	ObjectNode n = JSComponentMgr.s_json_factory.objectNode();
		        	n.put("name", cinfo.m_attributeNames[i]);
		        	// Each entry becomes an object with "name", "type" and "default" keys, in the
		        	// order of the names array.
		        	n.put("type", cinfo.m_valueScsTypes[i]);
		        	n.put("default", cinfo.m_defaultValues[i]);
		        	attList.add(n);
		        }
			}
			resp.set("attributesDesc", attList); 
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAttributesDescription FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetCEOper",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddresses", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "ceModes", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
		}
    )
	public ObjectNode doGetCEOper(ObjectNode req, String sourceId) {

		// Guard first; the address array is then read and converted outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		// The array is converted in place below, so after the loop it holds server addresses, not
		// client text.
		String[] dbaddresses = getStringArrayParam("dbaddresses", req);
		int i;
		// The same index variable is reused by the result loop further down.
		for (i=0; i<dbaddresses.length; i++) {
			dbaddresses[i] = m_notifManager.convertToRTDBAddress(dbaddresses[i]);			
		}
		try  {
			// One mode comes back per address; a null result is a failure here, unlike the lookups
			// that treat null as empty.
			int[] ceModes = m_dbmService.getCEOper(dbaddresses);
			// Modes are copied in array order, so mode i belongs to address i as long as the
			// server keeps that order.
			if (ceModes != null) {
		        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
			    ArrayNode ceModesArray = JSComponentMgr.s_json_factory.arrayNode();
				for (i=0; i<ceModes.length; i++) {
					ceModesArray.add(ceModes[i]);
				}
				resp.set("ceModes", ceModesArray);
				return resp;
			}
			else {
			    // Null from the proxy becomes the unknown-server-error code without an exception
			    // message.
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetCEOper FAILURE: error when calling SCS server");
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetCEOper FAILURE: error when calling SCS server: " + t.getMessage());
		}
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "ControlCE",
    inputParam = {
		@SCSJSONParameter(
	        value = "dbaddresses", 
            type = SCSJSONParameter.SCSJSONParamType.ARRAY, 
            mandatory = true
		),
		@SCSJSONParameter(
	        value = "ceModes", 
            type = SCSJSONParameter.SCSJSONParamType.ARRAY, 
            mandatory = true
		)
    })
	public ObjectNode doControlCE(ObjectNode req, String sourceId) {

		// Guard first; both arrays are then read outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		// Converted in place, as in doGetCEOper.
		String[] dbaddresses = getStringArrayParam("dbaddresses", req);
		for (int i=0; i<dbaddresses.length; i++) {
			dbaddresses[i] = m_notifManager.convertToRTDBAddress(dbaddresses[i]);			
		}
        // The modes are paired with addresses by index; no length check between the two arrays is
        // made here.
        int[] ceModes = getIntArrayParam("ceModes", req);
		try  {
		    // True means the server accepted the change; success returns an empty object.
		    boolean ret = m_dbmService.controlCE(dbaddresses, ceModes);
		    if (ret) {
		        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
				return resp;
			}
			else {
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doControlCE FAILURE: error when calling SCS server");
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doControlCE FAILURE: error when calling SCS server: " + t.getMessage());
		}
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetAttributeFormulas",
		inputParam = {
			@SCSJSONParameter(
		        value = "dbaddress", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING, 
	            mandatory = true
			)
		},
		outputParam = {
			@SCSJSONParameter(
		        value = "formulas", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
    	}
    )
	public ObjectNode doGetAttributeFormulas(ObjectNode req, String sourceId) {
		
		// Same structure as doGetAttributes, with the formulas of one address in place of
		// attribute names.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
			// Null is treated as no formulas and gives an empty "formulas" array.
			List<String> elements = m_dbmService.getAttributeFormulas(dbaddress);
	        resp = JSComponentMgr.s_json_factory.objectNode();
			ArrayNode formulaList = JSComponentMgr.s_json_factory.arrayNode();
			if (elements != null) {
				for (String v : elements) {
					formulaList.add(v);
				}
			}
			resp.set("formulas", formulaList); 
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetAttributes FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
	
    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "SetAttributeFormula",
    inputParam = {
		@SCSJSONParameter(
	        value = "dbaddress", 
            type = SCSJSONParameter.SCSJSONParamType.STRING, 
            mandatory = true
		),
		@SCSJSONParameter(
	        value = "formula", 
            type = SCSJSONParameter.SCSJSONParamType.STRING, 
            mandatory = true
		)
    }
	)
	public ObjectNode doSetAttributeFormula(ObjectNode req, String sourceId) {
		
		// Guard first; both parameters are then read outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // The formula text is passed unchanged; only the address goes through conversion.
        String formula = getStringParam("formula", req);
        String dbaddress = getStringParam("dbaddress", req);
		dbaddress = m_notifManager.convertToRTDBAddress(dbaddress);
		ObjectNode resp;	
		try {
			// False from the proxy maps to the unknown-server-error code without an exception
			// message.
			boolean r = m_dbmService.setAttributeFormula(dbaddress, formula);
			if (r) {
			    resp = JSComponentMgr.s_json_factory.objectNode();		    
			}
			else {
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSetAttributeFormula FAILURE: error when calling SCS server");
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doSetAttributeFormula FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}


    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "ForceSnapshot",
    inputParam = {
		@SCSJSONParameter(
	        value = "path", 
            type = SCSJSONParameter.SCSJSONParamType.STRING, 
            mandatory = false
		),
		@SCSJSONParameter(
	        value = "binaryMode", 
            type = SCSJSONParameter.SCSJSONParamType.BOOLEAN, 
            mandatory = false,
    		defaultValue = "true"
		)
    }
	)
	public ObjectNode doForceSnapshot(ObjectNode req, String sourceId) {

		// Guard first; both parameters are then read outside the try.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
        // Defaults to true when the request leaves it out.
        boolean binaryMode = getBoolParam("binaryMode", req);
        // Optional with no declared default, so what reaches the proxy when it is absent depends
        // on getStringParam.
        String path = getStringParam("path", req);
        
		ObjectNode resp;	
		try {
			// A false result and an exception both map to the unknown-server-error code; success
			// returns an empty object.
			boolean r = m_dbmService.forceSnapshot(path, binaryMode);
			if (r) {
			    resp = JSComponentMgr.s_json_factory.objectNode();		    
			}
			else {
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doForceSnapshot FAILURE: error when calling SCS server");
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doForceSnapshot FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}



    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetDatabaseInfo",
        outputParam = {
			@SCSJSONParameter(
		        value = "dbsize", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbClasses", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbFormula", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "nbInstances", 
	            type = SCSJSONParameter.SCSJSONParamType.NUMBER
	    	),
			@SCSJSONParameter(
		        value = "scsPath", 
	            type = SCSJSONParameter.SCSJSONParamType.STRING
	    	)
        }
    )
	public ObjectNode doGetDatabaseInfo(ObjectNode req, String sourceId) {
		
		// No input parameters; the guard is the only precondition.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;
		try {
			// Unlike most list lookups, a null record is an error here, not an empty response.
			ScsDbmServicesProxy.ScsDatabaseInfo info = m_dbmService.getDatabaseInfo();
			// The five record fields are copied to fixed keys; m_nbFormulas is sent as "nbFormula"
			// and m_size as "dbsize".
			if (info != null) {
				resp = JSComponentMgr.s_json_factory.objectNode();
				resp.put("dbsize", info.m_size);
				resp.put("nbClasses", info.m_nbClasses);
				resp.put("nbFormula", info.m_nbFormulas);
				resp.put("nbInstances", info.m_nbInstances);
				resp.put("scsPath", info.m_scsPath);
			}
			else {
			    // Null from the proxy uses the unknown-server-error code with its own message
			    // text.
			    return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetDatabaseInfo null pointer");
			}
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetDatabaseInfo FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}

    /**
     * Implementation of a JSON-RCP call (with define Parameters).
     */
	@SCSJSONRequest(
		value = "GetUserFormulasNames",
		outputParam = {
			@SCSJSONParameter(
		        value = "formulas", 
	            type = SCSJSONParameter.SCSJSONParamType.ARRAY
	    	)
		}
    )
	public ObjectNode doGetUserFormulasNames(ObjectNode req, String sourceId) {
		
		// No input parameters; the guard is the only precondition.
		if (!m_dbmService.isConnected()) {
			s_logger.error("BAManagerComponent FAILURE: no connection to DBM server");
			return buildErrorObject(c_SERVER_NOT_CONNECTED, "BAManagerComponent FAILURE: no connection to DBM server");
		}
		ObjectNode resp;	
		try {
			// A null list gives an empty "formulas" array, so clients cannot tell "no formulas"
			// from a null result.
			List<String> fn = m_dbmService.getUserFormulasNames();
			resp = JSComponentMgr.s_json_factory.objectNode();		    
			ArrayNode formulaList = JSComponentMgr.s_json_factory.arrayNode();
			// Names are copied in list order; nothing is sorted or filtered.
			if (fn != null) {
				for (String v : fn) {
					formulaList.add(v);
				}
			}
			resp.set("formulas", formulaList); 
		} catch (Throwable t) {
			s_logger.error(LOG_PREFIX + t.getMessage(), t);
			return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "BAManagerComponent:doGetUserFormulasNames FAILURE: error when calling SCS server: " + t.getMessage());
		}		
		return resp;
	}
}
