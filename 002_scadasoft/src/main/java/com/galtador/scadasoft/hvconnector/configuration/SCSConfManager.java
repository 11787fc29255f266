/*
 * Holds the connector's mapping configuration in one lazily created shared instance.
 * loadConfiguration clears the previous state, parses scs2hv_model.xml and then scs2hv.xml from
 * the system class path, and hands the first scsbamapping element of each to
 * readConfigurationNode. That reader stores the root attributes as scalar settings and sends
 * classdesc, enummapping, operation, instance and ols children to helpers that fill lookup maps,
 * so the second file adds to or overwrites what the first set. The getters then answer id, status,
 * operation and enum lookups, and build SCS poller and OLS proxies from the loaded names on first
 * use. createEntity separately turns an attribute map into a bean through the data helper's bean
 * editor.
 */
package com.galtador.scadasoft.hvconnector.configuration;

import com.galtador.hv.common.HypervisorConversionException;
import com.galtador.hv.data.tools.bean.BeanManipulationException;
import com.galtador.hv.data.tools.helper.IDataHelper;
import com.galtador.hv.data_v1.attribute.MapStringByStringAttributeType;
import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.scadasoft.services.proxy.ScsConnectorProxy;
import com.galtador.scadasoft.services.proxy.ScsOlsServicesProxy;
import com.galtador.scadasoft.services.proxy.ScsPollerServicesProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every setting lives in instance fields of the one shared object. Before a reload, resetConf
 * replaces most maps with new objects rather than clearing them, so a map or list obtained from a
 * getter before the reload keeps its old contents.
 */
public class SCSConfManager
{

private static final Logger s_logger = LoggerFactory
        .getLogger(SCSConfManager.class);
private static final String LOG_PREFIX = "[SCSConfManager] ";

/**
 * Declared volatile so the double-checked null test in instance() sees a fully constructed object
 * once another thread has published it.
 */
private static volatile SCSConfManager s_instance = null;

//define a OLS configuration object
public static class OLSConfiguration{
	/**
	 * Set from the ols element's hvclass attribute. readOLSNode only creates the object when
	 * hvclass, scsservername and scslistname are all present.
	 */
	public String m_hvclass = null;
	public String m_listName = null;
	public String m_serverName = null;
	/**
	 * Stays the empty string when the ols element has no scsfilter attribute.
	 */
	public String m_filter = "";
}

/**
 * Define a status mapping object
 *
 */
public static class StatusMapping 
{
	/**
	 * readStatusDesc puts exactly one path, the scsvalue attribute, into each new list.
	 */
	public List<String> m_scsRelativePathList = new ArrayList<String>();
	/**
	 * Stays null unless the statusdesc element carries scsforce.
	 */
	public String m_varName4DpcEqp = null;
}

//String1 is HV ID, String2 is instance name
private Map<String, String> m_instancesMap = new HashMap<String, String>();
/**
 * Inverse of m_instancesMap, SCS id to HV id, written by readInstanceNode in the same step. When
 * two HV ids share one SCS id, the later one wins here while both stay in the forward map.
 */
private Map<String, String> m_reverseInstancesMap = new HashMap<String, String>();
/**
 * Maps an HV id to the cid (or hv) of its enclosing classdesc; instances declared directly under
 * the root get no entry.
 */
private Map<String, String> m_classOfHVInstancesMap = new HashMap<String, String>();
//String1 is classID, String2 is HV Status, StatusMapping is SCS field and force variable
private Map<String, Map<String, StatusMapping>> m_statusesMap = new HashMap<String, Map<String, StatusMapping>>();
//String1 is HV operation, String2 is SCS operation configuration
private Map<String, String> m_operationsMap = new HashMap<String, String>();
//enum map  String1 is mapping HV id, Integer is SCS value, String2 is HV value
private Map<String, Map<Integer, String>> m_hvenumMappings = new HashMap<String, Map<Integer, String>>();
//one or more OLS configuration defining an SCS alarm/event connection to HV
private List<OLSConfiguration> m_olsconfList = new ArrayList<OLSConfiguration>();

/********************************
 * General configuration variables
 */
private static final String CONFIGURATION_NODE_NAME = "scsbamapping";
//SCS Environment identifier
private String m_scsenv = null;
//SCS poller name
private String m_scspoller = null;
//SCS alarm server name
private String m_scsalmserver = null;
//SCS alarm list name
private String m_scsalmlist = "AlarmList";
//SCS event server name
private String m_scsevtserver = null;
//SCS event list name
private String m_scsevtlist = "EventList";
//SCS poller proxy. Use this one to share a proxy for all databases servers
private ScsPollerServicesProxy m_poller = null;
//SCS OLS server proxy that provide Alarm stream. Use this one to share proxy for any OLS server
private ScsOlsServicesProxy m_almOLSServer = null;
//SCS OLS server proxy that provide event stream
private ScsOlsServicesProxy m_evtOLSServer = null;
//HV creator id
private String m_serviceOwnerID = "SCADAsoft";

/**
 * Read by getClassFromName; resetConf replaces it with an empty map.
 */
private Map<String, Class<AbstractEntityStatusesType>> m_entityClasses = new HashMap<String, Class<AbstractEntityStatusesType>>();
//the generic connector to Hypervisor. Use this one as it is shared by all connectors
private Connector m_HVGenericConnector = null;
/**
 * Used when the root has no hvhistorian attribute; resetConf restores it before each load.
 */
private String m_hvHistorian = "HISTO1";

/**
 * Attribute names that readConfigurationNode reads from the scsbamapping root element.
 */
private static final String ENV_ATTRIBUTE = "scsenv";
private static final String CREATORID_ATTRIBUTE = "hvcreatorid";
private static final String HVHISTO_ATTRIBUTE = "hvhistorian";

private static final String DBMPOLLER_ATTRIBUTE = "scsdbpoller";

private static final String ALMSERVER_ATTRIBUTE = "scsalmserver";
private static final String ALMLIST_ATTRIBUTE = "scsalmlist";
private static final String EVTSERVER_ATTRIBUTE = "scsevtserver";
private static final String EVTLIST_ATTRIBUTE = "scsevtlist";
private static final String TERRACOTTANAME_ATTRIBUTE = "scsterracotta";

private static final String HVALMCLASS_ATTRIBUTE = "hvalmclass";
private static final String HVEVTCLASS_ATTRIBUTE = "hvevtclass";
private String m_hvalmClass = null;
private String m_hvevtClass = null;

/*************************************
 * Mapping configuration variables
 */
private static final String CLASS_NODE_NAME = "classdesc";
/**
 * hv names the HV side on instance, operation, statusdesc, enummapping and enumvalue elements, and
 * is the fallback id of a classdesc.
 */
private static final String HVID_ATTRIBUTE = "hv";
private static final String CDESCID_ATTRIBUTE = "cid";
/**
 * scs names the SCS side on instance and operation elements, and the integer key on enumvalue
 * elements.
 */
private static final String SCSID_ATTRIBUTE = "scs";

private static final String STATUS_NODE_NAME = "statusdesc";
private static final String SCSVALUE_ATTRIBUTE = "scsvalue";
private static final String SCSFORCEVALUE_ATTRIBUTE = "scsforce";

private static final String OPE_NODE_NAME = "operation";

private static final String INST_NODE_NAME = "instance";

private static final String ENUMMAP_NODE_NAME = "enummapping";
private static final String ENUMVALUE_NODE_NAME = "enumvalue";

private static final String OLS_NODE_NAME = "ols";
private static final String OLS_SERVER_ATTRIBUTE = "scsservername";
private static final String OLS_LIST_ATTRIBUTE = "scslistname";
private static final String OLS_FILTER_ATTRIBUTE = "scsfilter";
private static final String OLS_HVCLASS_ATTRIBUTE = "hvclass";

/**
 * Private so that instance() is the only way to obtain the object.
 */
private SCSConfManager()
{

}

public static SCSConfManager instance()
{
    if (s_instance == null)
    {
        // The lock is the ScsConnectorProxy class object. The second null test inside it stops two
        // threads that both saw null from each creating an instance.
        synchronized (ScsConnectorProxy.class)
        {
            if (s_instance == null)
            {
                s_instance = new SCSConfManager();
            }
        }
    }
    return s_instance;
}

public void setConnector(Connector connector)
{
    m_HVGenericConnector = connector;
}

/**
 * Null until setConnector has been called.
 */
public Connector getConnector()
{
    return m_HVGenericConnector;
}

public String getServiceOwnerID()
{
    return m_serviceOwnerID;
}

public String getHVHistorian()
{
    return m_hvHistorian;
}

public String getHVAlmClass()
{
    return m_hvalmClass;
}

public String getHVEvtClass()
{
    return m_hvevtClass;
}

/**
 * Create an entity to insert in hypervisor
 *
 * @param dh
 *            the data helper providing the bean editor
 * @param className
 *            the entity class name
 * @param id
 *            the entity id
 * @param attributes
 *            the attribute list
 * @param curTimeStamp
 *            the time stamp to use
 * @return the newly created entity, or null if attributes is null
 */
public AbstractEntityStatusesType createEntity(IDataHelper dh, String className, String id,
        Map<String, Object> attributes, long curTimeStamp)
{
    Map<String, String> mapForBE = new HashMap<String, String>();
    // Converted once so every scalar attribute gets the same timestamp text.
    String curTimeStampAsString = String.valueOf(curTimeStamp);
    if (attributes != null)
    {
        for (Map.Entry<String, Object> attr : attributes.entrySet())
        {
            // Null values are skipped entirely. Map-typed values are held back and set on the bean
            // after it exists. Example: attribute temp = 21 with timestamp 1000 gives
            // temp/value=21, temp/valid=true and temp/timestamp=1000.
            if ((attr.getValue() != null) && !(attr.getValue() instanceof MapStringByStringAttributeType))
            {
                mapForBE.put(attr.getKey() + "/value", attr.getValue().toString());
                mapForBE.put(attr.getKey() + "/valid", "true");
                mapForBE.put(attr.getKey() + "/timestamp", curTimeStampAsString);
            }
        }
        AbstractEntityStatusesType entity = null;
        try
        {
            // If the bean cannot be built, the conversion exception is logged with entity still
            // null, so the method returns null even though attributes was given.
            entity = (AbstractEntityStatusesType) dh.getBeanEditor()
                    .createFilledBeanFromStringValues(className, mapForBE);

            entity.setId(id);

            for (Map.Entry<String, Object> attr : attributes.entrySet())
            {
                if (attr.getValue() instanceof MapStringByStringAttributeType)
                {
                    MapStringByStringAttributeType ms = (MapStringByStringAttributeType) attr
                            .getValue();
                    // The caller's map object is stamped in place with the same time before it is
                    // attached to the bean.
                    ms.setTimestamp(curTimeStamp);
                    try
                    {
                        dh.getBeanEditor().setValue(entity, attr.getKey(), ms);
                    }
                    catch (BeanManipulationException e)
                    {
                        // A failure on one map attribute is logged and the loop goes on with the
                        // rest, so the entity can be returned with that attribute unset.
                        s_logger.error(LOG_PREFIX + e.getMessage(),e);
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (HypervisorConversionException e)
        {
            s_logger.error(LOG_PREFIX + e.getMessage(),e);
            e.printStackTrace();
        }

        return entity;
    }

    // Reached only when attributes is null; an empty map instead yields a bean built from an empty
    // value map.
    return null;
}

/**
 * get the registered implementation class for an entity
 *
 * @param className
 * @return the class registered under this name, or null
 */
public Class<AbstractEntityStatusesType> getClassFromName(String className)
{
    // Null when no class is registered under that name.
    return (m_entityClasses.get(className));
}

public List<OLSConfiguration> getOLSConfigurations()
{
	// Returns the field itself. resetConf swaps in a new list, so a reference kept across
	// loadConfiguration keeps the old entries.
	return m_olsconfList;
}

/**
 * Clears the lookup maps, the OLS configurations and the scalar settings before a reload.
 * m_classOfHVInstancesMap, the cached proxies, the HV alarm/event class names and the terracotta
 * name are not touched here, so they carry over into the next load.
 */
private void resetConf()
{
    m_instancesMap = new HashMap<String, String>();
    m_reverseInstancesMap = new HashMap<String, String>();
    m_statusesMap = new HashMap<String, Map<String, StatusMapping>>();
    m_operationsMap = new HashMap<String, String>();
    m_hvenumMappings = new HashMap<String, Map<Integer, String>>();
    m_entityClasses = new HashMap<String, Class<AbstractEntityStatusesType>>();
    m_olsconfList = new ArrayList<OLSConfiguration>();

    m_scsenv = null;
    m_scspoller = null;
    m_scsalmserver = null;
    m_scsalmlist = "AlarmList";
    m_scsevtserver = null;
    m_scsevtlist = "EventList";

    m_serviceOwnerID = "SCADAsoft";
    m_hvHistorian = "HISTO1";
}



/**
 * Load configuration from configuration files
 */
public void loadConfiguration()
{
	// Clearing first makes a reload start from defaults rather than from the previous files'
	// contents, apart from the fields resetConf leaves alone.
	resetConf();
	// The model file is optional. When it is absent nothing is logged and loading goes straight on
	// to scs2hv.xml.
	InputStream stream = java.lang.ClassLoader.getSystemClassLoader()
            .getResourceAsStream("scs2hv_model.xml");
	if (stream != null)
	{
		try
		{
			s_logger.info("Loading configuration from scs2hv_model.xml");
			// instantiate a DocumentBuilder Factory
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();

			try
			{
			    // do not resolve external entities
			    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			    // instantiate a DocumentBuilder
			    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		        // parse the xml with a dom
			    Document doc = dBuilder.parse(stream);
			    // normalize joins adjacent text nodes. The readers skip text nodes anyway through
			    // their element-name and hasAttributes tests.
			    doc.getDocumentElement().normalize();

			    // read the statuses mapping
			    NodeList nodelist = doc
                                .getElementsByTagName(CONFIGURATION_NODE_NAME);
			    // Only the first scsbamapping element is used; any further ones in the same file
			    // are ignored, and a file without one loads nothing.
			    if ((nodelist != null) && (nodelist.getLength() > 0))
			    {
			    	// read configuration node
			    	Node conf = nodelist.item(0);
			    	// readConfigurationNode writes straight into the shared fields, so if it
			    	// throws part-way, the settings read before the failure stay in place.
			    	readConfigurationNode(conf);
			    }
			}
			catch (ParserConfigurationException e)
			{
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH ParserConfigurationException
			catch (SAXException e)
			{
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH SAXException
			catch (IOException e)
			{
				    s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH IOException
			catch (Exception e)
			{
				// The catch-all also logs exceptions thrown by the readers, so an exception while
				// reading the model file does not stop scs2hv.xml from being read.
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH Exception
		} finally
		{
			try
			{
			    // Closed in finally whether parsing succeeded or not.
			    stream.close();
			} catch (IOException e)
			{
			    s_logger.warn("FATAL ERROR while closing HV2SCS file mapping.  : {} ", e);
			}
		}
	}

	// Read after the model file, so its values take precedence: root attributes it sets replace
	// earlier ones, and map entries with the same key are overwritten.
	stream = java.lang.ClassLoader.getSystemClassLoader()
               .getResourceAsStream("scs2hv.xml");
	if (stream != null)
	{
		try
		{
			s_logger.info("Loading configuration from scs2hv.xml");
			// instantiate a DocumentBuilder Factory
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();

			try
			{
			    // do not resolve external entities
			    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			    // instantiate a DocumentBuilder
			    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		        // parse the xml with a dom
			    Document doc = dBuilder.parse(stream);
			    doc.getDocumentElement().normalize();

			    // read the statuses mapping
			    NodeList nodelist = doc
                                .getElementsByTagName(CONFIGURATION_NODE_NAME);
			    if ((nodelist != null) && (nodelist.getLength() > 0))
			    {
			    	// read configuration node
			    	Node conf = nodelist.item(0);
			    	readConfigurationNode(conf);
			    }
			}
			catch (ParserConfigurationException e)
			{
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH ParserConfigurationException
			catch (SAXException e)
			{
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH SAXException
			catch (IOException e)
			{
			    s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH IOException
			catch (Exception e)
			{
				s_logger.error("FATAL ERROR while loading HV2SCS mapping.  : {} ", e);
			} // CATCH Exception
		} finally
		{
			try
			{
			    stream.close();
			} catch (IOException e)
			{
			    s_logger.warn("FATAL ERROR while closing HV2SCS file mapping.  : {} ", e);
			}
		}

	}
	else
	{
		// Only the absence of this second file is reported; the model file may be missing without
		// a log entry.
		s_logger.error("Cannot find configuration file scs2hv.xml");
	}
}

public String getRemoteEnv()
{
	return m_scsenv;
}

public ScsPollerServicesProxy getDbmPoller()
{
	// Without a scsdbpoller attribute, no poller proxy is built and callers receive null.
	if (m_scspoller == null)
	{
		return null;
	}
	if (m_poller == null)
	{
		// Built on first use with the environment and poller name current at that moment, then
		// reused.
		m_poller = new ScsPollerServicesProxy(m_scsenv,m_scspoller);
	}
	return m_poller;
}

public ScsOlsServicesProxy getAlmServer()
{
	if (m_scsalmserver == null)
	{
		return null;
	}
	if (m_almOLSServer == null)
	{
		//check if alarm and event server are same...
		if (m_scsalmserver.equals(m_scsevtserver) && (m_evtOLSServer != null) )
		{
			//share instance
			m_almOLSServer = m_evtOLSServer;
		}
		else
		{
			// A separate proxy is created when the names differ or the event proxy has not been
			// built yet. In the latter case, a later getEvtServer call with the same name reuses
			// this proxy.
			m_almOLSServer = new ScsOlsServicesProxy(m_scsenv,m_scsalmserver);
		}
	}
	return m_almOLSServer;
}

public ScsOlsServicesProxy getEvtServer()
{
	if (m_scsevtserver == null)
	{
		return null;
	}
	if (m_evtOLSServer == null)
	{
		//check if alarm and event server are same...
		if (m_scsevtserver.equals(m_scsalmserver) && (m_almOLSServer != null))
		{
			//share instance
			m_evtOLSServer = m_almOLSServer;
		}
		else
		{
			// Mirrors getAlmServer: whichever of the two getters runs first with equal server
			// names creates the single proxy that both then return.
			m_evtOLSServer = new ScsOlsServicesProxy(m_scsenv,m_scsevtserver);
		}
	}
	return m_evtOLSServer;
}

public String getAlmListName()
{
	return m_scsalmlist;
}

public String getAlmServerName()
{
	return m_scsalmserver;
}

public String getEvtListName()
{
	return m_scsevtlist;
}

public String getSCSIdFromHVId(String hvid)
{
	// Null for an HV id that no instance element declared.
	return m_instancesMap.get(hvid);
}

public String getHVIdFromSCSId(String scsid)
{
	return m_reverseInstancesMap.get(scsid);
}

public StatusMapping getSCSFieldFromHVField(String hvEntityType, String hvStatusName)
{
	// Two-level lookup: class id first, then HV status name within that class. A missing level
	// gives null.
	Map<String,StatusMapping> fm = m_statusesMap.get(hvEntityType);
	if (fm != null)
	{
		return fm.get(hvStatusName);
	}
	return null;
}

/** The status mappings of a class by HV status name, or null when the class has none. */
public Map<String, StatusMapping> getStatusMappings(String hvEntityType)
{
	return m_statusesMap.get(hvEntityType);
}

public String getHVTypeFromHVID(String hvid)
{
	// Only instances declared inside a classdesc have an entry.
	return m_classOfHVInstancesMap.get(hvid);
}

/**
 * get the map hvId,hvType
 *
 * @return the map of HV types by HV id
 */
public Map<String, String> getHVTypeByHVIDMap()
{
	// Returns the field itself rather than a copy, so callers see additions made by later loads.
	return m_classOfHVInstancesMap;
}

public String getSCSConfFromHVOperation(String ope)
{
	// Holds the scs text of the last operation element seen for this HV name, from either file.
	return m_operationsMap.get(ope);
}


//get the value for a conf map
//@param mapName HV name
//@param intValue SCS raw value
public String getValueFromMap(String mapName, int intValue)
{
	// intValue is boxed to an Integer key. Example: an enumvalue with hv OPEN and scs 1 inside an
	// enummapping with hv valve makes getValueFromMap("valve", 1) return OPEN; an unmapped number
	// or map name gives null.
	Map<Integer,String> m = m_hvenumMappings.get(mapName);
	if (m != null)
	{
		return m.get(intValue);
	}
	return null;
}


//local function to read status node
private void readStatusDesc(String cdescID, Node conf) throws Exception
{
    Node hvidnode = conf.getAttributes().getNamedItem(HVID_ATTRIBUTE);
    Node scsvaluenode = conf.getAttributes().getNamedItem(SCSVALUE_ATTRIBUTE);
    Node scsforcenode = conf.getAttributes().getNamedItem(SCSFORCEVALUE_ATTRIBUTE);
    Map<String, StatusMapping> statusesMap = m_statusesMap.get(cdescID);
    // The class's map is registered even when this statusdesc is incomplete, so a class with only
    // incomplete entries yields an empty map rather than null from getStatusMappings.
    if (statusesMap == null)
    {
        statusesMap = new HashMap<String, StatusMapping>();
        m_statusesMap.put(cdescID, statusesMap);
    }
    if ((hvidnode != null) && (scsvaluenode != null))
    {

    	// A repeated hv status within the same class replaces the earlier mapping without a
    	// warning.
    	StatusMapping newmapping = new StatusMapping();
    	newmapping.m_scsRelativePathList.add(scsvaluenode.getNodeValue());
    	if (scsforcenode != null)
    	{
    		newmapping.m_varName4DpcEqp = scsforcenode.getNodeValue();
    	}
	    String hvstatus = hvidnode.getNodeValue();
	    statusesMap.put(hvstatus, newmapping);
    }
    else
    {
        s_logger.warn("HV2SCS entity desc: skipping incomplete <statusdesc> for class {}",cdescID);
    }

}


//local function to read operation node
private void readOperationNode(Node conf)
{
	Node hvidnode = conf.getAttributes().getNamedItem(HVID_ATTRIBUTE);
    Node scsidnode = conf.getAttributes().getNamedItem(SCSID_ATTRIBUTE);
    if ( (hvidnode != null) && (scsidnode != null))
    {
        String hvname = hvidnode.getNodeValue();
        // Operations can come from the root or from inside a classdesc, and all of them share one
        // flat map keyed by HV name. The same name in two classes therefore collides, and the
        // later one wins.
        String pv = m_operationsMap.get(hvname);
        if ( pv != null)
        {
        	s_logger.warn("HV2SCS operation map: overwriting hvid {} with {} previous value was {}",
                        hvname,scsidnode.getNodeValue(),pv);
        }
        m_operationsMap.put(hvname, scsidnode.getNodeValue());
    }
}


//local function to read OLS node
private void readOLSNode(Node conf)
{
	Node hvidnode = conf.getAttributes().getNamedItem(OLS_HVCLASS_ATTRIBUTE);
	Node servernode = conf.getAttributes().getNamedItem(OLS_SERVER_ATTRIBUTE);
	Node listnode = conf.getAttributes().getNamedItem(OLS_LIST_ATTRIBUTE);
	Node filternode = conf.getAttributes().getNamedItem(OLS_FILTER_ATTRIBUTE);
    // An ols element missing any of the three required attributes is dropped without a log entry.
    // Repeated elements are all kept, giving one configuration per element.
    if ( (hvidnode != null) && (servernode != null) && (listnode != null))
    {
    	OLSConfiguration oc = new OLSConfiguration();
    	oc.m_hvclass = hvidnode.getNodeValue();
    	oc.m_listName = listnode.getNodeValue();
    	oc.m_serverName = servernode.getNodeValue();
    	if (filternode != null)
    	{
    		oc.m_filter = filternode.getNodeValue();
    	}
        m_olsconfList.add(oc);
    }
}


//read an instance node
private void readInstanceNode(Node conf, String cdescId)
{
	Node hvidnode = conf.getAttributes().getNamedItem(HVID_ATTRIBUTE);
    Node scsidnode = conf.getAttributes().getNamedItem(SCSID_ATTRIBUTE);
    if ( (hvidnode != null) && (scsidnode != null))
    {
        String hvname = hvidnode.getNodeValue();
        // Example: hv P1 with scs A1 under classdesc PUMP gives P1 to A1, A1 to P1 and P1 to PUMP.
        // A later P1 with scs B2 logs a warning, replaces the forward entry, adds B2 to P1 and
        // leaves A1 to P1 in the reverse map.
        String pv = m_instancesMap.get(hvname);
        if ( pv != null)
        {
        	s_logger.warn("HV2SCS instances map: overwriting hvid {} with {} previous value was {}",
                        hvname,scsidnode.getNodeValue(),pv);
        }
        m_instancesMap.put(hvname, scsidnode.getNodeValue());
        m_reverseInstancesMap.put(scsidnode.getNodeValue(),hvname);
        // Root-level instances pass null, so they add no class entry and leave any class set
        // earlier for the same HV id.
        if (cdescId != null)
        {
        	m_classOfHVInstancesMap.put(hvname,cdescId);
        }
    }
}

//read a class node
private void readClassNode(Node conf) throws Exception
{
	//read id
    Node cdesc_idnode = conf.getAttributes().getNamedItem(CDESCID_ATTRIBUTE);
    // cid is preferred and hv is the fallback. A classdesc with neither is skipped along with all
    // its children.
    if (cdesc_idnode == null)
    {
    	cdesc_idnode = conf.getAttributes().getNamedItem(HVID_ATTRIBUTE);
    }
    if (cdesc_idnode != null)
    {
        String cdescID = cdesc_idnode.getNodeValue();


        Node child = conf.getFirstChild();
    	while (child != null)
    	{
    		// Text and comment nodes between elements have no attributes, so they fall through
    		// here.
    		if (child.hasAttributes() )
    		{
		        Node hvidnode = child.getAttributes().getNamedItem(HVID_ATTRIBUTE);
			        Node scsidnode = child.getAttributes().getNamedItem(SCSID_ATTRIBUTE);
			        // statusdesc children go to readStatusDesc without the hv and scs test,
			        // because a statusdesc uses scsvalue instead of scs and its reader checks its
			        // own attributes. Any other child name is ignored.
			        if (STATUS_NODE_NAME.equals(child.getNodeName()))
			        {
			        	readStatusDesc(cdescID,child);
			        }
			        else if ((scsidnode != null) && (hvidnode != null) &&
                                    (INST_NODE_NAME.equals(child.getNodeName())))
			        {
			            readInstanceNode(child,cdescID);
			        }
			        else if ((scsidnode != null) && (hvidnode != null) &&
                                    (OPE_NODE_NAME.equals(child.getNodeName())))
			        {
			        	readOperationNode(child);
			        }
    		}
    		child = child.getNextSibling();
    	}
    }
}



//local function to read main configuration node
private void readConfigurationNode(Node conf) throws Exception
{
    // Root attributes are read only when the element has some. With none, m_scsenv keeps the null
    // set by resetConf instead of the SRV default.
    if (conf.hasAttributes())
    {
        Node node = conf.getAttributes().getNamedItem(ENV_ATTRIBUTE);
        if (node != null)
        {
        	m_scsenv = node.getNodeValue();
        	// The creator id follows the environment unless hvcreatorid below overrides it.
        	// Example: scsenv PLANT1 without hvcreatorid makes getServiceOwnerID return PLANT1.
        	m_serviceOwnerID = m_scsenv;
        }
        else
        {
        	// This default also applies when the second file's root has other attributes but no
        	// scsenv, which replaces an environment set by the model file.
        	m_scsenv = "SRV";
        	s_logger.error(" remote SCADAsoft env is not defined force it to SRV");
        }
        node = conf.getAttributes().getNamedItem(CREATORID_ATTRIBUTE);
        if (node != null)
        {
        	m_serviceOwnerID = node.getNodeValue();
        }
        node = conf.getAttributes().getNamedItem(HVHISTO_ATTRIBUTE);
        if (node != null)
        {
        	m_hvHistorian = node.getNodeValue();
        }
        node = conf.getAttributes().getNamedItem(DBMPOLLER_ATTRIBUTE);
        if (node != null)
        {
        	// Otherwise m_scspoller stays null, which makes getDbmPoller return null.
        	m_scspoller = node.getNodeValue();
        }
        else
        {
        	s_logger.info("SCADAsoft database subscription is not available for env {}",m_scsenv);
        }

        node = conf.getAttributes().getNamedItem(ALMSERVER_ATTRIBUTE);
        if (node != null)
        {
        	m_scsalmserver = node.getNodeValue();
        }
        else
        {
        	s_logger.info("SCADAsoft alarm subscription is not available for env {}",m_scsenv);
        }
        node = conf.getAttributes().getNamedItem(ALMLIST_ATTRIBUTE);
        if (node != null)
        {
        	m_scsalmlist = node.getNodeValue();
        }
        node = conf.getAttributes().getNamedItem(HVALMCLASS_ATTRIBUTE);
        if (node != null)
        {
        	m_hvalmClass = node.getNodeValue();
        }

        node = conf.getAttributes().getNamedItem(EVTSERVER_ATTRIBUTE);
        if (node != null)
        {
        	m_scsevtserver = node.getNodeValue();
        }
        else
        {
        	s_logger.info("SCADAsoft events subscription is not available for env {}",m_scsenv);
        }
        node = conf.getAttributes().getNamedItem(EVTLIST_ATTRIBUTE);
        if (node != null)
        {
        	m_scsevtlist = node.getNodeValue();
        }
        node = conf.getAttributes().getNamedItem(HVEVTCLASS_ATTRIBUTE);
        if (node != null)
        {
        	m_hvevtClass = node.getNodeValue();
        }

        node = conf.getAttributes().getNamedItem(TERRACOTTANAME_ATTRIBUTE);
        if (node != null)
        {
            m_terracottaName = node.getNodeValue();
        }

        s_logger.info("Use remote env {} with DB {} ALM {}/{} EVT {}/{}",
                    m_scsenv,m_scspoller,m_scsalmserver,m_scsalmlist,m_scsevtserver,m_scsevtlist);
    }
    // Children are walked in document order, so within one file a later element overwrites an
    // earlier one with the same key. Names other than these five, and elements without attributes,
    // are skipped.
    Node child = conf.getFirstChild();
    while (child != null)
    {
    	//if child is a class description
        if (CLASS_NODE_NAME.equals(child.getNodeName()) && child.hasAttributes())
        {
        	//process
        	readClassNode(child);
        }
        else if (ENUMMAP_NODE_NAME.equals(child.getNodeName()) && child.hasAttributes())
        {
        	readMappingNode(child);
        }
    	else if (OPE_NODE_NAME.equals(child.getNodeName()) && child.hasAttributes())
        {
        	readOperationNode(child);
        }
    	else if (INST_NODE_NAME.equals(child.getNodeName()) && child.hasAttributes())
        {
        	// Root-level instances have no enclosing class.
        	readInstanceNode(child,null);
        }
    	else if (OLS_NODE_NAME.equals(child.getNodeName()) && child.hasAttributes())
        {
        	readOLSNode(child);
        }
        child = child.getNextSibling();
    }
}

//local function to read all mapping
private void readMappingNode(Node mapping)
{
	Node hvidnode = mapping.getAttributes().getNamedItem(HVID_ATTRIBUTE);
	if (hvidnode != null)
	{
		String mappingName = hvidnode.getNodeValue();
		// Two enummapping elements with the same hv name merge into one map, with later values
		// replacing earlier ones for the same integer.
		Map<Integer, String> enummap = m_hvenumMappings.get(mappingName);
		if (enummap == null)
		{
			enummap = new HashMap<Integer, String>();
			m_hvenumMappings.put(mappingName, enummap);
		}
		Node child = mapping.getFirstChild();
		while (child != null)
		{
			if (ENUMVALUE_NODE_NAME.equals(child.getNodeName())
					&& child.hasAttributes())
			{
				hvidnode = child.getAttributes().getNamedItem(
						HVID_ATTRIBUTE);
				Node scsidnode = child.getAttributes().getNamedItem(
						SCSID_ATTRIBUTE);
				if ((hvidnode != null) && (scsidnode != null))
				{
					try
					{
						// Parsed in base ten. Text such as 0x1 or an empty value throws, and only
						// that enumvalue is skipped.
						java.lang.Integer i = Integer.parseInt(scsidnode.getNodeValue(),10);
						enummap.put(i,hvidnode.getNodeValue());
					}
					catch(NumberFormatException e)
					{
						s_logger.info("cannot convert value '{}' to int for enum {} value",
                                    scsidnode.getNodeValue(),mappingName,hvidnode.getNodeValue());
					}
				}
			}
			child = child.getNextSibling();
		}
	}
}

/**
 * Terracota instance name
 *
 */
private String m_terracottaName = "Terracotta";

public String getTerracottaName()
{
	return m_terracottaName;
}

}
