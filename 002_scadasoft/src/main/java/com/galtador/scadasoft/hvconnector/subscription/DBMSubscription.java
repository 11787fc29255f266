package com.galtador.scadasoft.hvconnector.subscription;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.hv.common.HypervisorConversionException;
import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.common.configuration.ConfigurationTools;
import com.galtador.hv.common.tools.DateUtils;
import com.galtador.hv.data.exception.EntityManipulationException;
import com.galtador.hv.data.tools.helper.IDataHelper;
import com.galtador.hv.data_v1.attribute.AbstractAttributeType;
import com.galtador.hv.data_v1.attribute.BooleanAttributeType;
import com.galtador.hv.data_v1.attribute.DateTimeAttributeType;
import com.galtador.hv.data_v1.attribute.DoubleAttributeType;
import com.galtador.hv.data_v1.attribute.FloatAttributeType;
import com.galtador.hv.data_v1.attribute.IntAttributeType;
import com.galtador.hv.data_v1.attribute.LongAttributeType;
import com.galtador.hv.data_v1.attribute.StringAttributeType;
import com.galtador.hv.data_v1.attribute.UriAttributeType;
import com.galtador.hv.data_v1.entity.AbstractConfiguredEntityStatusesType;
import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;
import com.galtador.hv.data_v1.entity.configuration.AbstractConfiguredEntityType;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.list.NotificationList;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.sdk.connector.api.notification.producer.SubscriptionStopReason;
import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.datatypes.DbmField;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.galtador.scadasoft.hvconnector.configuration.SCSConfManager;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.services.listeners.IPollerListener;
import com.galtador.scadasoft.services.listeners.IServerStateListener;
import com.galtador.scadasoft.services.proxy.ScsConnectorProxy;
import com.galtador.scadasoft.services.proxy.ScsPollerServicesProxy;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBMSubscription implements Runnable, IServerStateListener, IPollerListener {
	
	private static final Logger s_logger = LoggerFactory.getLogger(DBMSubscription.class);
	private static final String LOG_PREFIX = "[DBMSubscription] ";
	
	/**
	 * Max number of DbmField list to be handle
	 */
	private static final int c_maxVectorSize = 1000;
	
	/**
	 * Buffer of notifications
	 */
	protected LinkedList<List<DbmField>>  m_notificationBuffer = new LinkedList<List<DbmField>>();
	
	/**
	 * true when this is the first update
	 */
	protected boolean  m_isFirstUpdate = true;
	
	/**
	 * Consumer thread instance
	 */
	private Thread m_consumerThread = null;

	
	/**
	 * subscription id
	 */
	private volatile int m_subId;

	/**
	 * always contain the list of DBMfield or null if not created yet
	 */
	protected List<DbmField> m_fieldList;
	
	/**
	 * always contain a map of "ScsRelativeAddress"->DBMfield or null if not created yet
	 */
	protected Map<String,DbmField> m_fieldMap;
	
	/**
	 * always contain a list of "HvEqpId"->"HvStatusId"
	 */
	protected List<HVMapping> m_hvDescList;

	/**
	 * always contain a map of "DBMfield"->"HvEqpId"->"HvStatusId"
	 */
	protected Map<DbmField,List<HVMapping>> m_scsdbToHVMapping;
	

	/*
	 * the parent HV subscription 
	 */
	protected  UUID m_HVSubID;

	/*
	 * a checksum computed on DBMfieldList
	 */
	protected volatile String m_cksum=null;
	
	private ScsPollerServicesProxy m_poller;
	
	protected int m_groupIndex;
	
	protected Connector m_HVGenericConnector;
	
	protected Set<String> m_onlineList;
	
	protected boolean m_firstNotif=false;
	
	private SCADAsoftBA m_scsBA = null;
	
	private int m_subPeriodMS = 1000;

	/** true when the bindings engine gave the inputs of at least one status */
	private boolean m_useBindings = false;
	
	/**
	 * Constructor to instantiate a DBM subscription based
	 * @param p : poller service proxy
	 * @param subscriptionID
	 * @param scsBA
	 * @param subPeriodMS
	 */
	public DBMSubscription(ScsPollerServicesProxy p, UUID subscriptionID, SCADAsoftBA scsBA, int subPeriodMS)
	{
		m_poller=p;
		m_HVSubID=subscriptionID;
		
		m_fieldList=new ArrayList<DbmField>();
		m_fieldMap=new HashMap<String,DbmField>();
		m_hvDescList=new ArrayList<HVMapping>();
		m_onlineList=new HashSet<String>();
		m_scsdbToHVMapping=new HashMap<DbmField, List<HVMapping>>();

		m_scsBA = scsBA;
		m_HVGenericConnector = m_scsBA.getConnector();
		
		m_subId = -1;
		m_groupIndex=0;
		m_subPeriodMS = subPeriodMS;
	}

	/**
	 * Buffering class to map HV authorities (one  eqp + one status) to SCSdb paths (one field in SCADAsoft )
	 */
	public static class HVMapping
	{
		private String m_eqpId=null;		
		private String m_statusName=null;		
		private boolean m_isDirty=false;		
		private List<DbmField> m_fieldList;
		private short m_type=UNDEFINED;

		public static final short UNDEFINED=0;
		public static final short BOOLEAN=1;
		public static final short INT=2;
		public static final short LONG=3;
		public static final short FLOAT=4;
		public static final short DOUBLE=5;
		public static final short STRING=6;
		public static final short TIME=7;
		public static final short STRINGMAP=8;
		public static final short COORD=9;
		public static final short URI=10;

		public HVMapping(String eqpid,String statusName)
		{
			m_eqpId=eqpid;	
			m_statusName=statusName;
			m_fieldList=new ArrayList<DbmField>();
			m_type=UNDEFINED;
		}

		public void addDbmField(DbmField f)
		{
			m_fieldList.add(f);	
		}

		public String getEqpId()
		{
			return m_eqpId;
		}

		public boolean isDirty()
		{
			return m_isDirty;
		}

		public void setDirty()
		{
			m_isDirty=true;
		}

		public void unsetDirty()
		{
			m_isDirty=false;
		}

		/**
		 * buffer of classes (to avoid call to HV)
		 */
		private static final Map<Class<?extends AbstractConfiguredEntityType>,Class<?extends AbstractConfiguredEntityStatusesType>>
		s_classMapping=new HashMap<Class<?extends AbstractConfiguredEntityType>,Class<?extends AbstractConfiguredEntityStatusesType>>();


		/**
		 * Returns null when there is no connector, the id is unknown, the entity has no
		 * notification class, or conversion fails. Callers must handle null.
		 */
		public static AbstractConfiguredEntityStatusesType createEqp(String hvid)
		{
			AbstractConfiguredEntityStatusesType eqp=null;
			try
			{
				Connector connector = SCSConfManager.instance().getConnector();
				if (connector == null) {
				    return null;
				}
				// retrieve entity information given its hv id
				AbstractConfiguredEntityType entClass=connector.getSystemConfiguration().getEntity(hvid);
				// entClass is used to create statuses in notification
				if (entClass!=null)
				{
					synchronized(s_classMapping)
					{
						// The cache is static and shared by all subscriptions, hence the lock. A
						// class that cannot be resolved is not cached and is looked up again on
						// the next call.
						Class<?extends AbstractConfiguredEntityStatusesType> clazz=s_classMapping.get(entClass.getClass());
						if (clazz==null)
						{
							clazz=connector.getDataHelper().getBeanEditor().getClassFromName(ConfigurationTools.getNotificationClassName(entClass.getClass()));
							if (clazz!=null)
								s_classMapping.put(entClass.getClass(), clazz);
						}
						// can be null if not supported by entity instance definition
						if (clazz!=null)
						{
							// create the event
							eqp=
									connector
									.getDataHelper()
									.getBeanEditor()
									.createBean(clazz);

							if (eqp!=null)
							{
								eqp.setId(hvid);
							}
						}
						else
						{
						    s_logger.debug("Unable to find a notification class for [{}]", entClass.getClass().getName());
						}
					}
				}
				else
				{
					s_logger.error("DBMSubscription mapping cannot find class of {}",hvid);
				}
			}
			catch (HypervisorConversionException e)
			{
				s_logger.error("DBMSubscription mapping cannot instantiate object for eqpid {} : {}",hvid,e.getMessage());
				s_logger.error(LOG_PREFIX + e.getMessage(), e);
			}
			return eqp;
		}

		/**
		 * get the attribute of the status, creating it when missing
		 * @param eqp : the equipment whose status attribute is retrieved
		 * 
		 * It is assumed that the equipment exists before.
		 */
		private AbstractAttributeType getAttribute(AbstractEntityStatusesType eqp)
		{
			if (eqp!=null)
			{
				try
				{
					Connector connector = SCSConfManager.instance().getConnector();
					if (connector == null) {
					    return null;
					}
					// retrieve the data helper and
					IDataHelper dh=connector.getDataHelper();
					// attempt to retrieve previous status in case of existing equipment
					// get the status including attribute
					AbstractAttributeType att=dh.getAttribute(eqp, m_statusName);
					Class<?> attClass;
					// attempt to retrieve field just created in case of new equipment
					// null not supported for new eqp because there is no type
					if (att==null)
					{
						// the initial status doesn't exist 
						// get the class of status
						attClass=dh.getMemberType(eqp.getClass(), m_statusName);
						// instantiate it
						Object attinst=attClass.newInstance();
						// create the attribute object
						
						att=(attinst instanceof AbstractAttributeType)? (AbstractAttributeType)attinst:null;
						// attach the new attribute to the equipment
						
						dh.setAttribute(eqp, m_statusName, att);

						// set the type of the field the first time
						if (m_type==UNDEFINED)
						{
							if(attClass.isAssignableFrom(BooleanAttributeType.class)){
								m_type=BOOLEAN;
							}
							else if(attClass.isAssignableFrom(DateTimeAttributeType.class)){					
								m_type=TIME;
							}
							else if(attClass.isAssignableFrom(DoubleAttributeType.class)
									||  attClass.isAssignableFrom(FloatAttributeType.class)
									)
							{
								m_type=FLOAT;
							}
							else if(attClass.isAssignableFrom(IntAttributeType.class)
									||
									attClass.isAssignableFrom(LongAttributeType.class)
									)
							{
								m_type=INT;

							}
							else if(attClass.isAssignableFrom(StringAttributeType.class)
									|| attClass.isAssignableFrom(UriAttributeType.class)
									)
							{					
								m_type=STRING;
							}
						}		
					}
					
					return att;
				}
				catch (EntityManipulationException e)
				{
					s_logger.error("DBMSubscription mapping cannot find attr {} of eqp {} : {}",m_statusName,m_eqpId,e.getMessage());
					s_logger.error(LOG_PREFIX + e.getMessage(), e);
				}
				catch (InstantiationException e)
				{
					s_logger.error("DBMSubscription mapping cannot instantiate attr {} of eqp {} : {}",m_statusName,m_eqpId,e.getMessage());
					s_logger.error(LOG_PREFIX + e.getMessage(), e);
				}
				catch (IllegalAccessException e)
				{
					s_logger.error("DBMSubscription mapping cannot instantiate attr {} of eqp {} : {}",m_statusName,m_eqpId,e.getMessage());
					s_logger.error(LOG_PREFIX + e.getMessage(), e);
				}
			}
			
			return null;
		}
		
		/**
		 * set the value of a status
		 * @param eqp the equipment whose status is to set
		 * It is assumed that the equipment exists before.
		 */
		public void setValue(AbstractEntityStatusesType eqp)
		{
			if (eqp!=null)
			{
				// consider first field only
				DbmField field = m_fieldList.get(0);
					// set it
					AbstractAttributeType att=getAttribute(eqp);
				if (att!=null)
				{
					s_logger.trace( "DBMSubscription: set value of {} . {} to {}", m_eqpId, m_statusName, field.getScsData().getStringValue());
					
					Connector connector = SCSConfManager.instance().getConnector();
					if (connector != null) {
					    IDataHelper dh=connector.getDataHelper();
					    
					    try
					    {
					        // type cast back for copy value to hv
					        // FIXME: must handle invalid input values 
					        if ( m_type == INT )
					        {
					            Integer v = field.getScsData().getIntValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == FLOAT )
					        {
					            // FLOAT values are read from SCADAsoft as Float even when the HV
					            // status is a Double.
					            Float v = field.getScsData().getFloatValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == STRING )
					        {
					            String v = field.getScsData().getStringValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == BOOLEAN )
					        {
					            Boolean v = field.getScsData().getBooleanValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == TIME )
					        {
					            XMLGregorianCalendar v = DateUtils.convertToXMLGregorianCalendar( field.getScsData().getDateValue() );
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == DOUBLE )
					        {
					            Float v = field.getScsData().getFloatValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					        else if ( m_type == URI )
					        {
					            String v = field.getScsData().getStringValue();
					            dh.setAttributeValue( eqp, m_statusName, v, DateUtils.getCurrentTimestamp() );
					        }
					    }
					    catch (EntityManipulationException e)
					    {
					        s_logger.error("DBMSubscription mapping cannot set value of attr {} of eqp {} : {}",m_statusName,m_eqpId,e.getMessage());
					        s_logger.error(LOG_PREFIX + e.getMessage(), e);
					    }
					}
				}
			}
		}
	}


	public synchronized void startSubscription()
	{
		if (m_fieldList.size()>0)
		{
			// checksum of all field paths, used in the group name
			m_cksum="";
			for (DbmField f: m_fieldList) 
			{
				m_cksum=m_cksum+f.getScsPath();
			}
			// The group name contains the MD5 of all field paths concatenated in list order. The
			// same entities and statuses, added in the same order, therefore give the same name
			// again.
			m_cksum=getMD5(m_cksum);
			m_poller.addStateListener(m_HVSubID.toString(), this);
		}
	}

	public synchronized void displayInfo()
	{
		String gn="HV_"+m_HVSubID.toString()+"_"+ScsConnectorProxy.instance().getLocalEnvironmentName()+"_"+m_cksum;
		if (m_subId==-1)
			s_logger.info("== DBM sub to {}@{} HVID:{} SCSGROUPNAME:{} not connected", m_poller.getSrvName(), m_poller.getEnvName() , m_HVSubID.toString(), gn);
		else
			s_logger.info("== DBM sub to {}@{} HVID:{} SCSGROUPNAME:{} connected with id {}", m_poller.getSrvName(), m_poller.getEnvName(), m_HVSubID.toString(), gn , m_subId);

	}
	
	public void getInfo(ArrayNode pollingnode)
	{
		    ObjectNode info=JSComponentMgr.s_json_factory.objectNode();
			String gn="HV_"+m_HVSubID.toString()+"_"+ScsConnectorProxy.instance().getLocalEnvironmentName()+"_"+m_cksum;
			info.put("groupname",gn);
			info.put("srvname",m_poller.getSrvName());
			info.put("envname",m_poller.getEnvName());
			info.put("subid",m_subId);
			pollingnode.add(info);
	}


	
	/**
	 * stop a subscription for this group
	 */
	public synchronized void stop()
	{
		// Unlike a server state loss, an explicit stop does not publish online=false.
		m_poller.removeStateListener(m_HVSubID.toString());
		doUnSubscribe(false);
	}

	/**
	 * subscribe if state is 1, unsubscribe otherwise
	 */
	@Override
	public synchronized void handleState(int state)
	{
		// Only state 1 subscribes. Any other value unsubscribes and publishes online=false for the
		// equipments in m_onlineList.
		if (state==1)
		{
			doSubscribe();
		}
		else
		{
			doUnSubscribe(true);
		}
		
	}

	/*
	 * return (hexadecimal) MD5 representation of the input
	 */
	private String getMD5(String input) 
	{   
		try 
		{   
			// Static getInstance method is called with hashing MD5    
			MessageDigest md = MessageDigest.getInstance("MD5");   
			// digest() method called    
			// to calculate message digest of an input    
			// and return array of byte    
			byte[] messageDigest = md.digest(input.getBytes());   
			// Convert byte array into signum representation    
			BigInteger number = new BigInteger(1, messageDigest);   
			// Convert message digest into hex value    
			String hashtext = number.toString(16);   
			// pad with zeros    
			while (hashtext.length() < 32)
			{       
				hashtext = "0" + hashtext;  
			}   
			return hashtext; 
		}    
		catch (NoSuchAlgorithmException e) 
		{   
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * method to trigger inner subscription process
	 */
	private void doSubscribe()
	{
		if ((this.m_subId==-1))
		{
			s_logger.debug("DBMSubscription doSubscribe to {} group {} ...", m_poller.getEnvName(), m_HVSubID);
			// displayInfo and getInfo rebuild this exact "HV_<subscription uuid>_<local
			// env>_<checksum>" name. All three must stay in the same format for the reported name
			// to match the polled group.
			String gn="HV_"+m_HVSubID.toString()+"_"+ScsConnectorProxy.instance().getLocalEnvironmentName()+"_"+m_cksum;
			m_firstNotif=true;
			m_subId  = m_poller.subscribeAddressesMS(gn, m_fieldList, this, m_subPeriodMS, false);
			// The consumer thread is started only for a non-negative id. Otherwise queued
			// callbacks would have no reader.
			if (m_subId>=0)
				startConsumer();
			s_logger.debug("DBMSubscription subid {} server {} ...",m_subId, m_poller.getEnvName());
		}
	}
	
	/*
	 * method called for unsubscription
	 */
	private void doUnSubscribe(boolean invalidStatus)
	{
		// The consumer is stopped before the poller subscription is dropped, and m_subId is reset
		// only after that.
		stopConsumer();
		if (m_subId!=-1)
		{
			s_logger.debug("DBMSubscription doUnSubscribe subid {} server {} ...",m_subId, m_poller.getEnvName());
			m_poller.unSubscribeAddresses(m_subId);
			m_subId=-1;
			
		}
		if (invalidStatus)
			setOnlineState(false);		
	}
	

	
	/**
	 * param eqpInstances list of eqp hv id
	 * param eqpFields	list of statuses 
	 * Create the eqp and statuses at the beginning to let HV data integrity work (find & link foreign aggregated entities) 
	 */
	public synchronized void fillSubGroup(List<String> eqpInstances,List<String> eqpFields)
	{
		// A non-null checksum means startSubscription ran and the group name is fixed. Adding
		// fields now would change the polled set without changing the group name.
		if (m_cksum != null)
		{
			s_logger.error( "DBMSubscription - eqp subscription is started cannot add more entities." );
			return; 
		}
		
		for (String hveqp : eqpInstances )
		{
			
			String scseqp = SCSConfManager.instance().getSCSIdFromHVId(hveqp);
	
			if (scseqp!=null)
			{
				
				String eqpType = SCSConfManager.instance().getHVTypeFromHVID(hveqp); 
			
				for (String hvstatus : eqpFields )
				{
					Collection<String> rPaths = null;
					if ( m_scsBA.getBindingsEngine() != null )
					{
						rPaths = m_scsBA.getBindingsEngine().getInputNames(eqpType, hvstatus);
						if ( rPaths != null && !rPaths.isEmpty() )
							m_useBindings = true;
					}
					
					// Input names from the bindings engine take precedence. The SCSConfManager
					// status mapping is used only when the engine is absent or returns no names.
					if ( rPaths == null || rPaths.isEmpty() )
					{
						SCSConfManager.StatusMapping smap = SCSConfManager.instance().getSCSFieldFromHVField(eqpType, hvstatus);
						if (smap!=null)
							rPaths = smap.m_scsRelativePathList;
					}
					
					if ( rPaths != null )
					{
																	
						HVMapping hvmapping = new HVMapping(hveqp, hvstatus);	
						m_hvDescList.add(hvmapping);
						
						for ( String rpath : rPaths )
						{
							// check if the field has alreday been declared
							String valueAddr = scseqp+":"+rpath;
							// Fields are keyed as "scsEqpId:relativePath". A path shared by
							// several statuses is polled once, and all of those statuses are
							// reached through m_scsdbToHVMapping.
							DbmField f = m_fieldMap.get(valueAddr);
							if (f==null)
							{
								f = new DbmField(scseqp,rpath,m_groupIndex);
								m_fieldList.add(f);
								// Each field's id is its position in m_fieldList, because the
								// index only grows when a new field is appended.
								// convertFromSimpleMapping depends on this to look fields up by
								// id.
								m_groupIndex++; // unique number for a group before the address is set in poller
								m_fieldMap.put(valueAddr,f);
							}
							hvmapping.addDbmField(f);

							// build the map to go from a potentially changing field to all corresponding statuses 
							List<HVMapping> ml=m_scsdbToHVMapping.get(f);
							if (ml==null)
							{
								ml=new ArrayList<HVMapping>();
								m_scsdbToHVMapping.put(f, ml);
							}
							ml.add(hvmapping);
						}
					}
					else
					{
						// "online" has no SCADAsoft field. These equipments get online=true with
						// the first notification after a subscribe, and online=false when the
						// server state is lost.
						if ("online".equals(hvstatus))
						{
							// manage "online" status which has no field status mapping
							s_logger.trace( "SCADAsoft BA - eqp '{}' subscription to 'online' status. ", hveqp );
							m_onlineList.add(hveqp);
						}
						else
						{
							s_logger.error( "SCADAsoft BA - eqp '{}' subscription cannot find status mapping description for '{}'.'{} ", hveqp, eqpType, hvstatus );
						}
					}
				}
			}
			else
			{
				s_logger.error( "SCADAsoft BA - eqp subscription cannot find scs id matching hv id '{}'",hveqp );
			}
		}
	}

	/**
	 * Callback method from SCSsoftwareServices provider, called on the value change of at least one item.
	 * @param groupId : the distinguish name of the group of data
	 * @param dbmFields : a list containing DbmField with updated values
	 * @param subscriptionId
	 * 
	 * fields are queued and processed by the consumer thread
	 */
	public void handleFields(String groupId, List<DbmField> dbmFields, int subscriptionId)
	{
		s_logger.debug("DBMSubscription handleFields subid {} server {} ...",m_subId, m_poller.getEnvName());
		addMessage(dbmFields);
	}

	/**
	 * Execute the HV notification with the entity list parsed.
	 * @param dbmFields : list containing the new values.
	 */
	protected boolean notifyToHV(List<DbmField> dbmFields)
	{
		// A null or empty batch sends nothing and still counts as success.
		if (dbmFields != null && !dbmFields.isEmpty())
		{
			try
			{
			    Collection<AbstractConfiguredEntityStatusesType> entityList = null;
			    if ( m_useBindings && m_scsBA.getBindingsEngine() != null )
			    {
			        // convert using generic engine
			        entityList = convertFromBindings( dbmFields );
			    }
			    else
			    {
			        // convert using built in paths mapping
			        entityList = convertFromSimpleMapping( dbmFields );
			    }
				
	            NotificationList notifList;
			    // The first notification of this subscription is sent as INSERT and every later
			    // one as UPDATE. The flag is shared with setOnlineState, so whichever of the two
			    // sends first performs the INSERT.
			    if (m_isFirstUpdate) {
			        notifList = NotificationFactory.buildNotifList( entityList, ElementModificationType.INSERT );
			        m_HVGenericConnector.sendNotification( notifList );
			        m_isFirstUpdate = false;
			    } else {
			        notifList = NotificationFactory.buildNotifList( entityList, ElementModificationType.UPDATE );
			        m_HVGenericConnector.sendNotification( notifList );
			    }
				
			}
			catch(Exception e) {
				s_logger.error("FATAL exception in handleFields for group: {}",e.getMessage());
				autoStop();
				return false;
			}
		}
		return true;
	}
	
	protected Collection<AbstractConfiguredEntityStatusesType> convertFromSimpleMapping(List<DbmField> dbmFields) {
	    // set all scsdata in mapping
        for ( DbmField field : dbmFields )
        {
            // The id carried by the callback field is used as an index into m_fieldList (see
            // fillSubGroup). The stored field receives the new data, so later setValue calls read
            // it.
            DbmField f = m_fieldList.get(field.getId());
            f.setScsData( field.getScsData() );
            
            // set all values in HV mapping, set dirty for hv objects which must be notified 
            List<HVMapping> ml = m_scsdbToHVMapping.get(f);
            if (ml!=null)
            {
                for (HVMapping e:ml)
                    e.setDirty();
            }
        }
        
        // notify last value of dirty hv instances
        Map<String,AbstractConfiguredEntityStatusesType> entityList = new HashMap<String,AbstractConfiguredEntityStatusesType>();
        for (HVMapping map:m_hvDescList)
        {
            //test if dirty
            if (map.isDirty())
            {
                String hvid = map.m_eqpId;
                // attempt to retrieve the entity
                AbstractConfiguredEntityStatusesType ent=entityList.get(hvid);
                if (ent==null) // if not previously created
                {
                    ent=HVMapping.createEqp(hvid); // create it 
                    entityList.put(hvid, ent);
                }

                // set the value on status
                map.setValue(ent);
            }
        }
        
        // set state to unset
        // TODO:sorted table by Id and iterate only on the dirty portion
        for (HVMapping map:m_hvDescList)
        {
            //test if dirty
            if (map.isDirty())
            {
                map.unsetDirty();
            }
        }

        // Online=true is set only on equipments already present in this batch. Equipments whose
        // statuses did not change are logged instead.
        if (m_firstNotif)
        {
            m_firstNotif=false;

            BooleanAttributeType trueAtt=new BooleanAttributeType();
            trueAtt.setValue(true);
            trueAtt.setValid(true);
            trueAtt.setTimestamp(DateUtils.getCurrentTimestamp());
            for ( String hvid : m_onlineList )
            {
                AbstractConfiguredEntityStatusesType ent=entityList.get(hvid);
                if (ent!=null)
                {
                    ent.setId(hvid);
                    entityList.put(hvid, ent);

                    try { 
                        // set the value
                        m_HVGenericConnector.getDataHelper().getBeanEditor().setValue(ent, "online", trueAtt);
                    } catch (Exception e) { 
                        s_logger.error("unexpected exception while setting online attribute for group: {}",e.getMessage());
                        s_logger.error(LOG_PREFIX + e.getMessage(), e);
                    }
                }
                else
                {
                    s_logger.error("DBMSubscription handleFields cannot set online status for {}", hvid);
                }
            } 
        }
		
        return entityList.values();
	}

	protected Collection<AbstractConfiguredEntityStatusesType> convertFromBindings(List<DbmField> dbmFields)
    {
        // regroup fields by entity with adresses : map input values
        Map<String, Map<String, IData>>  toProcess = new LinkedHashMap<String, Map<String, IData>>();
        for ( DbmField dbmField : dbmFields )
        {
            List<HVMapping> mappingList = m_scsdbToHVMapping.get( dbmField );          
            if ( mappingList != null )
            {
                for ( HVMapping mapping : mappingList )
                {
                    // Entries are grouped per entity in first-seen order. If a merged batch holds
                    // the same input twice for an entity, the later value replaces the earlier
                    // one.
                    IData data = new DataWrapper( mapping.getEqpId(), dbmField );
                    String entityId = data.getEntityId();
                    if ( ! toProcess.containsKey(entityId) )
                    {
                        HashMap<String, IData> dataMap = new HashMap<String, IData>();
                        toProcess.put( entityId, dataMap );
                    }
                    toProcess.get( entityId ).put( data.getInputName(), data );
                }
            }
            else
            {
                s_logger.warn( "unable to find a mapping for field " + dbmField.getScsPath() );
            }
        }
        
        // scs bindings conversion
        Collection<AbstractConfiguredEntityStatusesType> entities = m_scsBA.getBindingsEngine().createEntities( toProcess );
        // online=true with the first notification after a subscribe, as with the simple mapping
        if (m_firstNotif)
        {
            m_firstNotif=false;
            for (AbstractConfiguredEntityStatusesType ent : entities)
            {
                if (m_onlineList.contains(ent.getId()))
                {
                    try
                    {
                        m_HVGenericConnector.getDataHelper().setAttributeValue(ent, "online", Boolean.TRUE, DateUtils.getCurrentTimestamp());
                    }
                    catch (EntityManipulationException e)
                    {
                        s_logger.error("DBMSubscription cannot set online status for {}: {}", ent.getId(), e.getMessage());
                    }
                }
            }
        }
        return entities;
    }

	protected void autoStop()
	{
		s_logger.warn("Stop DBMSubscription due to notification  error");
		stop();
		try
		{
			m_HVGenericConnector.stopSubscription(m_HVSubID);
		}
		catch (HypervisorException e1)
		{
			s_logger.error("DBMSubscription exception while stopping subid {}: {}",m_HVSubID,e1.getMessage());
			s_logger.error(LOG_PREFIX + e1.getMessage(), e1);
		}
		// The HV side is told that the subscription expired, even though it stopped because of a
		// notification error.
		m_scsBA.onStopSubscriptionReception(m_HVSubID, SubscriptionStopReason.EXPIRATION);
	}
	
	/**
	 * notify that eqp are online (clear state indicate invalid or unvalid state)
	 * @param ostate
	 */
	private void setOnlineState(boolean ostate)
	{
		try
		{
			List<AbstractEntityStatusesType> entityList = new ArrayList<AbstractEntityStatusesType>();
			
			// new BooleanAttributeType as notifier
			//TODO: try to avoid the allocation of this attribute
			BooleanAttributeType onlineAtt=new BooleanAttributeType();
			onlineAtt.setValue(ostate);
			onlineAtt.setValid(true);
			onlineAtt.setTimestamp(DateUtils.getCurrentTimestamp());
			
			// for all elements of the group
			for ( String hvid : m_onlineList )
			{
				// attempt to retrieve the entity
				AbstractEntityStatusesType ent=HVMapping.createEqp(hvid); // create it 

			    if (ent!=null)
			    {
    				ent.setId(hvid);
    				entityList.add(ent);
    	
    				try
    				{
    					// set the value
    					m_HVGenericConnector.getDataHelper().getBeanEditor().setValue(ent, "online", onlineAtt);
    				}
    				catch (Exception e)
    				{
    					s_logger.error("unexpected exception in setOnlineState for group {}: {}",m_HVSubID,e.getMessage());
    					s_logger.error(LOG_PREFIX + e.getMessage(), e);
    				}
			    }
			    else
			    {
			        s_logger.error("DBMSubscription cannot set online status for {}", hvid);
			    }
			}
	
			// send notification
			NotificationList notifList;
			if (m_isFirstUpdate)
			{
				notifList=NotificationFactory.buildNotifList(entityList, ElementModificationType.INSERT);
				m_HVGenericConnector.sendNotification(notifList);
				m_isFirstUpdate = false;
			}
			else
			{
				notifList=NotificationFactory.buildNotifList(entityList, ElementModificationType.UPDATE);
				m_HVGenericConnector.sendNotification(notifList);
			}
			
		}
		catch (HypervisorException e)
		{
			s_logger.error("unexpected {} exception in setOnlineState for group {}: {}", 
			        new Object[] { e.getClass().getName(), m_HVSubID, e.getMessage() } );
			s_logger.error(LOG_PREFIX + e.getMessage(), e);
			autoStop();
		}
		catch(Exception e)
        {
            autoStop();
            s_logger.error("unexpected {} exception in setOnlineState for group {}: {}", 
                    new Object[] { e.getClass().getName(), m_HVSubID, e.getMessage() } );
            s_logger.error(LOG_PREFIX + e.getMessage(), e);
        }
		// The flag is cleared even when sending failed. A later notification is therefore never
		// sent as INSERT again.
		m_isFirstUpdate = false;
	}

	// ================================================================================================================
	// Notification manager
	// ================================================================================================================
	public synchronized void startConsumer()
	{
		if (  m_consumerThread == null )
		{
			m_consumerThread = new Thread(this);
			// The thread name includes the poller subscription id. startConsumer is only called
			// once m_subId has been assigned.
			m_consumerThread.setName("DbmPoller_"+Integer.toString(m_subId));
			m_consumerThread.start();
		}
	}
	
	public synchronized void stopConsumer()
	{
		if ( m_consumerThread != null )
		{
			synchronized ( m_notificationBuffer )
			{
				// The null stop marker goes to the head, not the tail, so the consumer sees it
				// before any queued batches. This matters when 1000 lists are waiting, because the
				// consumer would otherwise have to drain them all first. When the consumer takes
				// the marker, it clears the queue and wakes any producer blocked in addMessage.
				m_notificationBuffer.addFirst( null ); // first is null - put on top of the queue otherwize on full queue notyfication is not receveid
				m_notificationBuffer.notifyAll();
			
			}
			try
			{
				// the consumer itself stops here after a failed notification: it cannot wait for itself
				if ( Thread.currentThread() != m_consumerThread )
					m_consumerThread.join( 10000 );
				s_logger.debug( "DBM notification notif thread joined" );
			} catch ( InterruptedException e )
			{
				s_logger.error( "Error while waiting the end of m_consumerThread" );
			}
			// The reference is dropped and the buffer cleared even if the thread did not finish
			// within the 10 s join.
			m_consumerThread = null;
			synchronized ( m_notificationBuffer )
			{
				m_notificationBuffer.clear();
			}
		}
	}
	
	public void addMessage( List<DbmField> dbmFields )
	{
		synchronized ( m_notificationBuffer )
		{
			// The limit counts queued lists, not fields. With 1000 lists waiting, the poller
			// callback thread blocks here until the consumer drains the queue or stops. An
			// interrupt is only logged, and the loop waits again.
			while ( m_notificationBuffer.size() >= c_maxVectorSize )
			{
				try
				{
					s_logger.warn( "===== DBM notification producer BLOCKED on full queue size:" + m_notificationBuffer.size() );
					m_notificationBuffer.wait();
				} 
				catch ( InterruptedException e )
				{
					s_logger.error( "Error while the current thread is waiting for a notification" );
				}
			}
			
			s_logger.debug( "DBM notification manager add {} updates in queue", dbmFields.size() );
			m_notificationBuffer.addLast( dbmFields );
			m_notificationBuffer.notifyAll();
		}
	}
	
	@Override
	public void run()
	{
		s_logger.info( "Start DBM notification consumer" );
		boolean run = true;
		
		while( run )
		{
			run = consumeMsg();
		}
		s_logger.info( "Exit from DBM notification consumer" );
	}
	
	private boolean consumeMsg()
	{
		List<DbmField> msg = null;
		
        synchronized ( m_notificationBuffer )
        {
            // sleep a certain time waiting new monitoring data
            while ( m_notificationBuffer.size() == 0 )
            {
                try
                {
                    m_notificationBuffer.wait( 10000 );
                } catch ( InterruptedException e )
                {
                    s_logger.error( "Error while the current thread was waiting for a notification" );
                }
            }
            
            // The first queued list becomes the batch, and every following list up to a null
            // marker is appended into it. Several poller callbacks therefore turn into one
            // notification, and values are kept in arrival order.
            msg = m_notificationBuffer.removeFirst();
            
            // if this isn't a null object then merge all notfifications
            if ( msg != null )
            {
                while ( m_notificationBuffer.size() > 0 )
                {
                    // A null stop marker must stay queued so that the next call to consumeMsg
                    // returns false. Merging past it would lose the stop request.
                    if ( m_notificationBuffer.getFirst() == null )
                    {
                        // a null object was found, keep it in the queue and exit
                        break;
                    }
                    
                    msg.addAll( m_notificationBuffer.removeFirst() );
                }
            }
            
            // The stop marker ends consumption. The remaining updates are dropped, and blocked
            // producers are woken so they do not wait forever on a full queue.
            if ( msg == null )
            {
                // null object means stop signal. Nothing else in the queue
                m_notificationBuffer.clear();
                m_notificationBuffer.notifyAll();
            }
            else
            {
                // Producers in addMessage wait while 1000 or more lists are queued. Removing
                // entries here frees space, so they are woken to re-check the size.
                if ( m_notificationBuffer.size() < c_maxVectorSize )
                {
                    // notifier le ou les producers en attente que le vector n'est plus plein
                    // les producers qui producent qua la une place libre, les autres sont bloques
                    m_notificationBuffer.notifyAll();
                }
            }
        }
        
        if ( msg == null )
        {
            s_logger.info( "Stop DBM consumer thread" );
            return false;
        }
        
        // An unsubscription resets m_subId to -1. This check ends the thread instead of forwarding
        // a batch that arrived for a subscription that no longer exists.
        if ( m_subId == -1 )
        {
            s_logger.info( "Stop DBM consumer thread (subid == -1)" );
            return false;
        }
        
        if ( s_logger.isDebugEnabled() )
        {
            s_logger.debug( "DBM notification consumer about notify to HV {} updates", msg.size() );
        }
        
        // A false return ends run(). This happens after notifyToHV has failed and called autoStop.
        return notifyToHV( msg );
	}
}
