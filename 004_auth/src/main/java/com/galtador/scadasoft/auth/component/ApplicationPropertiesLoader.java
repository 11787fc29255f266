/*
 * Reads application.properties through the thread's context class loader once, in the constructor,
 * and keeps the Redis connection settings and the token expiry in fields served by getters. Any
 * read or parse failure is logged and stops loading at that point, so fields already parsed keep
 * their values and the rest keep their initial values. Cluster nodes come from a comma-separated
 * host:port list, and a final check logs an error when cluster mode is on with no nodes.
 */
package com.galtador.scadasoft.auth.component;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;

/**
 * This class reads and stores needed props from the application.properties file
 */
public class ApplicationPropertiesLoader {

    private static final Logger s_logger = LoggerFactory.getLogger(ApplicationPropertiesLoader.class);
    private static final String LOG_PREFIX = "[ApplicationPropertiesLoader] ";

    // Attributes
    private int     expirationTimeout_;
    /**
     * Field initializers are the fallback values when loading fails before these are assigned; the
     * expiration timeout has no initializer and stays 0 in that case.
     */
    private Boolean redisEnabled_ = false;
    private String  redisHostname_ = "localhost";
    private int     redisPort_ = 6379;
    private Boolean redisClusterEnabled_ = false;
    private Set<HostAndPort> hostAndPortList_ = new HashSet<>();

    /**
     * Constructor reading the properties from the application.properties file
     */
    public ApplicationPropertiesLoader() {
        String localPropertiesLocation = "application.properties";
        // getResourceAsStream returns null when the file is not on the class path; Properties.load
        // then throws NullPointerException, which the RuntimeException handler logs, leaving the
        // defaults in place.
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(localPropertiesLocation);
        try
        {
            Properties properties = new Properties();
            properties.load(stream);

            // Load properties related to Redis and token expiration
            redisEnabled_        = Boolean.parseBoolean(properties.getProperty("auth.redis.enabled", "false"));
            redisClusterEnabled_ = Boolean.parseBoolean(properties.getProperty("auth.redis.cluster.enabled", "false"));
            // The timeout is in seconds, as handed to Redis EXPIRE; the default 86400 is one day.
            expirationTimeout_   = Integer.parseInt(properties.getProperty("auth.expiration.timeout", "86400"));
            
            redisHostname_ = properties.getProperty("auth.redis.hostname", "localhost");
            redisPort_     = Integer.parseInt(properties.getProperty("auth.redis.port", "6379"));
            
            String nodes = properties.getProperty("spring.redis.cluster.nodes","");
            if(!nodes.isEmpty()) {
	            // For "a:7000,b:7001" this yields two HostAndPort entries; repeated pairs collapse
	            // in the set, and an entry with no colon or a non-numeric port throws, skipping
	            // the remaining entries and the cluster check.
	            String[] options = nodes.split(",");
	            for(int i=0; i < options.length; i++) {
	            	String[] serverConfig = options[i].split(":");
	                HostAndPort hostAndPort = new HostAndPort(serverConfig[0], Integer.parseInt(serverConfig[1]));
	            	hostAndPortList_.add(hostAndPort);
	            }
            }
            
            checkClusterConfiguration();
            
        }
        catch (IOException ioe) 
        {
            s_logger.error("Unable to read the application.properties file", ioe);
        } 
        catch (RuntimeException re)
        {
            s_logger.error("Unable to read the application.properties file", re);
        } 
        finally 
        {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                    s_logger.error("Unable to close the stream for the application.properties file", ioe);
                }
            }
        }
    }

    // Verify valid value params defined for the cluster mode
    private void checkClusterConfiguration() {
    	// This only logs; cluster mode stays enabled and the constructor still completes.
    	if(redisClusterEnabled_ == true && hostAndPortList_.size() == 0) {
            s_logger.error("Invalid configuration in application.properties file detected for the cluster mode");
            s_logger.error("Check values spring.redis.cluster.nodes and auth.redis.cluster.enabled");
    	}
    }
    
    public Boolean isRedisEnabled() {
    	return redisEnabled_;
    }

    public boolean isRedisClusterEnabled() {
        return redisClusterEnabled_;
    }
    
    public int getExpirationTimout() {
    	return expirationTimeout_;
    }
    
	public Set<HostAndPort> getHostAndPortList() {
		return hostAndPortList_;
	}
	
	public String getCacheHostname() {
		return redisHostname_;
	}

	public int getCachePort() {
		return redisPort_;
	}    
}
