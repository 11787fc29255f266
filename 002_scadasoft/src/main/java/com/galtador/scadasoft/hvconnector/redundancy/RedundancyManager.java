package com.galtador.scadasoft.hvconnector.redundancy;

import com.galtador.hv.cachelayer.cluster.IAvailabilityListener;
import com.galtador.hv.cachelayer.cluster.IClusterListener;
import com.galtador.hv.cachelayer.cluster.IRecoveryListener;
import com.galtador.hv.cachelayer.cluster.RecoverableCacheManager;
import com.galtador.hv.cachelayer.facade.IMapFacade;
import com.galtador.hv.common.HypervisorException;
import com.galtador.hv.data_v1.histo.operation.HistorizeRequest;
import com.galtador.hv.sdk.connector.Connector;
import com.galtador.hv.ws.dialect.entity_content_v1.QueryList;
import com.galtador.scadasoft.hvconnector.SCADAsoftBA;
import com.galtador.scadasoft.hvconnector.util.FilterUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business Adapter Redundancy
 * 
 * Cluster related operations are delegated to this class. At anytime only one BA
 * will be the master and take responsability of the work.
 * 
 * All equipment subscription are stored into a private map inside the contextual cache.
 * Pending historize requests and the last event id are kept in a map shared by all nodes.
 * 
 */
public class RedundancyManager 
							   implements IClusterListener, 
							   			  IRecoveryListener<Object, Object> {
	private static final Logger s_logger = LoggerFactory.getLogger(RedundancyManager.class);
	private static final String LOG_PREFIX = "[RedundancyManager] ";

	// All Map names for the redundancy support
	// used to share elements
	private static final String c_SCADASOFT_CACHE = "scsba_redcache";
	
	/**
	 * These keys share maps with histo requests keyed by bare correlation IDs. Scans tell entries
	 * apart by prefix and value type.
	 */
	private static final String c_BAID_KEY = "scs-baid";
	private static final String c_EQPSUB_KEY_PREFIX = "scs-sub-";
	private static final String c_LASTEVENTID_KEY = "scs-last-event-id";

	private BAInfo m_baInfo;
	private SCADAsoftBA m_scsBA;
	private IMapFacade<Object, Object> m_privateMap;
	private IMapFacade<String, Object> m_sharedMap;
	private RecoverableCacheManager<Object, Object> m_cacheMgr;

	public RedundancyManager(	String baName, 
								SCADAsoftBA scsBA) {

		m_baInfo = BAInfo.CreateInfos(baName);
		m_scsBA = scsBA;

		m_cacheMgr = m_scsBA.getConnector().getRecoverableCacheManager();

		// Get notified of cluster status change
		m_cacheMgr.addListener((IAvailabilityListener) this);
		// Get notified of cache status change
		m_cacheMgr.addListener((IRecoveryListener) this);

		// Private map of this node inside the contextual cache
		m_privateMap = m_cacheMgr.getCache().getContextualCache();

		// Create the shared map for Histo Redundancy between nodes
		m_sharedMap = m_scsBA.getConnector().getMap(c_SCADASOFT_CACHE);
	}
	
	public IMapFacade<String, Object> getSharedMap() {
		return m_sharedMap;
	}

	/**
	 * Registers this node in its private map and seeds the shared last event ID only when it is
	 * absent, so a joining node keeps the cluster's value.
	 */
	public void init() {
		s_logger.info("SCADAsoft BA - Redundancy init ok : {}", m_baInfo);

		// added to the contextual cache
		m_privateMap.lockEntry(c_BAID_KEY);
		try {
			m_privateMap.put(c_BAID_KEY, m_baInfo);
		} finally {
			m_privateMap.unlockEntry(c_BAID_KEY);
		}

		// Test if there is a Last Event ID
		m_sharedMap.lockEntry(c_LASTEVENTID_KEY);
		try {
			Object o = m_sharedMap.get(c_LASTEVENTID_KEY);
			if (o == null) {
				// set last event id to 0
				m_sharedMap.put(c_LASTEVENTID_KEY, Long.toString(0));
			}
		} finally {
			m_sharedMap.unlockEntry(c_LASTEVENTID_KEY);
		}
	}

	/**
	 * Subscriptions are kept only in this node's private map; if the node is lost, managingOrphan
	 * on another node restarts them.
	 */
	public void addEquipementSubscription(UUID id, QueryList queryList) {
		String key = c_EQPSUB_KEY_PREFIX + id;
		m_privateMap.put(key, queryList);

	}

	public void removeEquipementSubscription(UUID id) {
		String key = c_EQPSUB_KEY_PREFIX + id;

		m_privateMap.remove(key);
	}

	public boolean isMaster() {
		return m_cacheMgr.isMaster();
	}

	/*
	 * Cluster interface
	 */
	@Override
	public void nodeJoined(String nodeName) {
		s_logger.info("SCADAsoft BA node '{}' has joined me '{}' master is '{}'", nodeName, m_cacheMgr.getMyId(), m_cacheMgr.getMasterId());
	}

	@Override
	public void nodeLeft(String nodeName) {
		s_logger.info("SCADAsoft BA node '{}' has left me '{}' master is '{}'", nodeName, m_cacheMgr.getMyId(), m_cacheMgr.getMasterId());
	}

	@Override
	public void becomingMaster() {
		s_logger.info("SCADAsoft BA is now master");
		m_scsBA.startMaster();
	}

	@Override
	public void handleClusterInconsistency(String message) {
	}

	/*
	 * Recovery interface
	 */
	@Override
	public void managingOrphan(IMapFacade<Object, Object> map) {
		s_logger.debug("SCADAsoft BA has to manage orphan");

		// Remove information about BA ID : not usefull here
		Object bainfo = map.remove(c_BAID_KEY);
		if (bainfo != null) {
			if (bainfo instanceof BAInfo) {
				BAInfo i = (BAInfo) bainfo;
				s_logger.debug("SCADAsoft BA node getting data from '{}'", i.toString());
			}
		}

		// enumerate queries to start equipment subscription
		for (Object k : map.keySet()) {
			if (k instanceof String) {
				String key = (String) k;
				if (key.startsWith(c_EQPSUB_KEY_PREFIX)) {
					Object o = map.get(k);
					if (o != null && o instanceof QueryList) {
						QueryList query = (QueryList) o;

						if (s_logger.isDebugEnabled()) {
							String sqlQuery = FilterUtil.displayQuery(query);
							s_logger.debug("SCADAsoft BA restore orphan {} - query({})", key, sqlQuery);
						}

						// For a key of "scs-sub-" followed by a UUID, this keeps the text after
						// the 8-character prefix; a non-UUID suffix makes fromString throw.
						String suuid = key.substring(c_EQPSUB_KEY_PREFIX.length());
						m_scsBA.startEquipmentSubscription(UUID.fromString(suuid), query);

						map.remove(k);
					}
				}
			}
		}
	}
	
	
	/*
	 * Histo Redundancy operation.
	 * 
	 * Waiting historize request are stored in the private map : key is correlationID
	 * Pending historize operation are stored in the shared map
	 */

	/*
	 * this method stores the Historize request
	 * correlationID histo request is stored in the shared map
	 * the last event id is stored in the shared map for recovery operations
	 */
	public void appendHistoRequest(UUID correlationID, HistorizeRequest histoRequest, long nextLastID) {
		// The correlation ID must be non-null because its toString is the map key.
		s_logger.debug("REDMGR HISTO is down append historeq {} nextLastID {}", correlationID.toString(), nextLastID);
		HistoPendingRequest r = new HistoPendingRequest(histoRequest, nextLastID);
		r.m_correlationID = correlationID;
		// The key is the bare correlation ID, so flushHistoryRequest finds these entries by value
		// type.
		m_sharedMap.put(correlationID.toString(), r);
		setLastEventID(nextLastID);
	}

	/**
	 * Only the master flushes. Pending requests move from the shared map into this node's private
	 * map, and then they are sent.
	 */
	public void flushHistoryRequest(Connector connector) {
		// Shared map to private map
		if (isMaster()) {
			s_logger.debug("REDMGR HISTO is up flush requests");
			// List of objects to be removed
			List<HistoPendingRequest> toHisto = new ArrayList<HistoPendingRequest>();
			// Retrieve all waiting request from the shared recovery map
			for (Object k : m_sharedMap.keySet()) {
				if (k instanceof String) {
					String key = (String) k;
					Object o = m_sharedMap.get(key);
					if (o != null && o instanceof HistoPendingRequest) {
						HistoPendingRequest req = (HistoPendingRequest) o;
						toHisto.add(req);
						m_sharedMap.remove(key);
					}
				}
			}
			// put this in the temp pending operation map of this node, send to histo Service
			for (HistoPendingRequest req : toHisto) {
				// The request is stored before it is sent, so an acknowledgement handled by
				// removeWaitingRequest finds it here. If the send fails, the entry stays in the
				// private map.
				m_privateMap.put(req.m_correlationID.toString(), req);
				try {
					s_logger.debug("REDMGR send to HISTO {} nextLastID {}", req.m_correlationID.toString(), req.m_nextLastID);
					connector.requestHistorizeDataOperation(req.m_correlationID, req.m_request);
				} catch (HypervisorException e) {
					s_logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * This moves requests still waiting for an acknowledgement from the private map to the shared
	 * map, where the master's next flush can resend them.
	 */
	public void savePendingHistoRequest() {
		// Private map to shared map
		s_logger.debug("REDMGR HISTO is down save waiting for ACK requests");
		// Retrieve all waiting request from the private map
		for (Object k : m_privateMap.keySet()) {
			if (k instanceof String) {
				String key = (String) k;
				Object o = m_privateMap.get(key);
				if (o != null && o instanceof HistoPendingRequest) {
					HistoPendingRequest req = (HistoPendingRequest) m_privateMap.remove(k);
					// put this in the shared pending operation map
					m_sharedMap.put(key, req);
				}
			}
		}
	}

	private static class HistoPendingRequest implements Serializable {
		private static final long serialVersionUID = 4384577244219757785L;

		public HistoPendingRequest(HistorizeRequest histoRequest, long nextLastID) {
			m_request = histoRequest;
			m_nextLastID = nextLastID;
			m_retryCount = 3;
		}

		public HistorizeRequest m_request = null;
		public long m_nextLastID = 0;
		/**
		 * This starts at 3. retryWaitingRequest decrements before testing, so a request gets two
		 * resends and is dropped on the third call.
		 */
		public int m_retryCount; // Number of retry, 0 means error
		public UUID m_correlationID = null;
	}

	public void appendWaitingHistoRequest(UUID correlationID, HistorizeRequest histoRequest, long nextLastID) {
		s_logger.debug("REDMGR append waiting historeq {} nextLastID {}", correlationID.toString(), nextLastID);
		HistoPendingRequest r = new HistoPendingRequest(histoRequest, nextLastID);
		r.m_correlationID = correlationID;
		m_privateMap.put(correlationID.toString(), r);
		setLastEventID(nextLastID);
	}

	public void removeWaitingRequest(UUID correlationID) {
		s_logger.debug("REDMGR remove waiting historeq {}", correlationID.toString());
		// The private map is checked first and the shared map second. Only an acknowledged request
		// writes its nextLastID to the file.
		Object o = m_privateMap.remove(correlationID.toString());
		if (o != null && o instanceof HistoPendingRequest) {
			HistoPendingRequest v = (HistoPendingRequest) o;
			saveLastID(v.m_nextLastID);
		} else {
			o = m_sharedMap.remove(correlationID.toString());
			if (o != null && o instanceof HistoPendingRequest) {
				HistoPendingRequest v = (HistoPendingRequest) o;
				saveLastID(v.m_nextLastID);
			}
		}
	}

	/**
	 * Overwrites SCSHistoLastID.dat in $SCSPATH, or in the working directory if that is unset,
	 * with one line. Write errors are only logged.
	 */
	private void saveLastID(long nextLastID) {
		String dirname = ".";
		String scspath = System.getenv("SCSPATH");
		if (scspath != null) {
			dirname = scspath;
		}
		try {
			File IDFile = new File(dirname, "SCSHistoLastID.dat");
			FileWriter fw = new FileWriter(IDFile);
			try {
				BufferedWriter bw = new BufferedWriter(fw);
				try {
					bw.write(Long.toString(nextLastID));
					bw.newLine();
				} finally {
					bw.close();
				}
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			s_logger.error("REDMGR cannot save lastid {} in file {} : {}", nextLastID, dirname + "/SCSHistoLastID.dat", e.getMessage());
			s_logger.error(LOG_PREFIX + e.getMessage(), e);
		}	
	}

	/**
	 * When the shared key holds no Long (absent, or the String seeded by init), the value is read
	 * from the file, and a missing file or an unparsable line gives 0. The result is then stored as
	 * a Long so later calls skip the file.
	 */
	public long getLastEventID() {
		Long returnValue = 0l;
		m_sharedMap.lockEntry(c_LASTEVENTID_KEY);
		try {
			Object o = m_sharedMap.get(c_LASTEVENTID_KEY);
			// not yet a Long (absent, or the "0" seeded by init): read the file
			if (!(o instanceof Long)) {
				String dirname = ".";
				String scspath = System.getenv("SCSPATH");
				if (scspath != null) {
					dirname = scspath;
				}
				try {
					File IDFile = new File(dirname, "SCSHistoLastID.dat");
					if (IDFile.exists()) {
						FileReader fr = new FileReader(IDFile);
						try {
							BufferedReader br = new BufferedReader(fr);
							try {
								String line = br.readLine();
								try {
									returnValue = Long.parseLong(line);
								} catch (NumberFormatException e) {
									s_logger.warn("REDMGR cannot get long from {}", line);
								}
							} finally {
								br.close();
							}
						} finally {
							fr.close();
						}
					}
				} catch (IOException e) {
					s_logger.error("REDMGR cannot get lastid from file {} : {}", dirname + "/SCSHistoLastID.dat" + e.getMessage(), e);
				}
				// set last event id to returnValue
				m_sharedMap.put(c_LASTEVENTID_KEY, returnValue);
			} else if (o != null && o instanceof Long) {
				returnValue = (Long) o;
			}
		} finally {
			m_sharedMap.unlockEntry(c_LASTEVENTID_KEY);			
		}
		
		return returnValue;
	}

	/**
	 * This keeps the smallest ID: a stored Long is only lowered. For example, with 120 stored, 100
	 * replaces it and 150 leaves 120. An absent or non-Long value is always overwritten.
	 */
	private long setLastEventID(long id) {
		m_sharedMap.lockEntry(c_LASTEVENTID_KEY);
		try {
			// compare with the last event id in shared map
			Object o = m_sharedMap.get(c_LASTEVENTID_KEY);
			if (o != null && o instanceof Long) {
				Long v = (Long) o;
				if (id < v) {
					// set last event id to id
					m_sharedMap.put(c_LASTEVENTID_KEY, id);
				}
			} else {
				m_sharedMap.put(c_LASTEVENTID_KEY, id);
			}
		} finally {
			m_sharedMap.unlockEntry(c_LASTEVENTID_KEY);
		}
		// This always returns 0.
		return 0;
	}

	public void retryWaitingRequest(UUID correlationID) {
		Object o = m_privateMap.get(correlationID.toString());
		if (o != null && o instanceof HistoPendingRequest) {
			HistoPendingRequest v = (HistoPendingRequest) o;
			v.m_retryCount--;
			if (v.m_retryCount == 0) {
				m_privateMap.remove(correlationID.toString());
			} else {
				try {
					m_scsBA.getConnector().requestHistorizeDataOperation(correlationID, v.m_request);
				} catch (HypervisorException e) {
					s_logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
}
