/*
 * Serializable record of one adapter process: its name, JVM runtime name, host name, IP address,
 * cluster ID and startup time. CreateInfos fills everything except the cluster ID from the running
 * JVM and local host. When a lookup fails, the error is logged and a placeholder string is kept,
 * so the call still returns a complete object.
 */
package com.galtador.scadasoft.hvconnector.redundancy;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business Adapter Infos
 * 
 */
public class BAInfo implements Serializable {
	/**
	 * A fixed value keeps stored or sent instances readable after the class is recompiled.
	 */
	private static final long serialVersionUID = -3821495684561591057L;
	private static final Logger s_logger = LoggerFactory.getLogger(BAInfo.class);

	private final String m_name;
	private String m_hostname;
	private String m_ip;
	private String m_pid;
	/**
	 * CreateInfos never sets this field, so it stays "" unless setClusterId is called.
	 */
	private String m_clusterId = "";
	private Date m_startupDate;

	public BAInfo(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public String getHostname() {
		return m_hostname;
	}

	public void setHostname(String hostname) {
		m_hostname = hostname;
	}

	public String getIp() {
		return m_ip;
	}

	public void setIp(String ip) {
		m_ip = ip;
	}

	public String getPid() {
		return m_pid;
	}

	public void setPid(String pid) {
		m_pid = pid;
	}

	public String getClusterId() {
		return m_clusterId;
	}

	public void setClusterId(String clusterId) {
		m_clusterId = clusterId;
	}

	public Date getStartupDate() {
		return m_startupDate;
	}

	public void setStartupDate(Date startupDate) {
		m_startupDate = startupDate;
	}

	public String toString() {
		return "name : " + m_name + " pid : " + m_pid + " hostname : " + m_hostname + " ip : " + m_ip + " clusterid : " + m_clusterId + " startupDate :" + m_startupDate;
	}

	/**
	 * Each lookup catches its own failure, so one failed lookup still lets the others fill in
	 * their values.
	 */
	public static BAInfo CreateInfos(String baName) {
		BAInfo info = new BAInfo(baName);
		info.setStartupDate(new Date());
		info.setPid(findPid());
		info.setHostname(findHostname());
		info.setIp(findIp());
		return info;
	}

	private static String findPid() {
		try {
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			// Returns the JVM runtime name rather than a bare number; common JVMs format it as
			// pid@host.
			return runtime.getName();
		} catch (Exception e) {
			s_logger.error("Error while accessing the managed bean for the runtime system of the JVM", e);
		}
		// Placeholder used only when the management bean cannot be read.
		return "pid";
	}

	private static String findHostname() {
		String hostname = "unknown";
		try {
			// This gives the fully qualified name; when it cannot be resolved, the JDK returns the
			// address as text.
			hostname = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			s_logger.error("Error while getting IP address for the host", e);
		}
		return hostname;
	}

	private static String findIp() {
		String ip = "unknown";
		try {
			// Calls getLocalHost again on its own, so the hostname and IP can fail independently;
			// either one falls back to "unknown".
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			s_logger.error("Error while getting IP address for the host", e);
		}
		return ip;
	}
}
