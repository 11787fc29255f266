/*
 * Holds login tokens in one of three stores picked once by the private constructor from
 * ApplicationPropertiesLoader: a Redis cluster, a standalone Redis, or an in-memory set. In the
 * Redis stores each token is written as the value of a new random UUID key that expires after the
 * configured timeout, so removeToken must scan keys and delete those whose value equals the token.
 * The in-memory set has no expiry. Callers reach the single instance through getInstance.
 */
package com.galtador.scadasoft.auth.jedis;

import com.galtador.scadasoft.auth.component.ApplicationPropertiesLoader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class AuthorizationManagerJedis {

    private static final Logger s_logger = LoggerFactory.getLogger(AuthorizationManagerJedis.class);
    private static final String LOG_PREFIX = "[AuthorizationManagerJedis] ";  
    private static AuthorizationManagerJedis instance_ = null;
    private ApplicationPropertiesLoader loader_  = null;
    private Set<String> m_validTokenList = new HashSet<String>();
    private JedisCluster jedisCluster = null;
    private JedisPool jedisPool = null;
    /**
     * Standalone mode borrows this one connection from the pool at construction and reuses it for
     * later calls without returning it.
     */
    private Jedis jedis=null;
    private boolean redisEnabled;
    private boolean redisClusterEnabled;
    private int expirationTimeout;
    
    // Singleton instance
    public static AuthorizationManagerJedis getInstance() {
    	// The first call builds the instance, which reads the properties file and opens Redis
    	// connections; later calls return the same object.
    	if (instance_ == null) instance_ = new AuthorizationManagerJedis();
		return instance_;
	}

	private AuthorizationManagerJedis() {
		loader_             = new ApplicationPropertiesLoader();
		redisEnabled        = loader_.isRedisEnabled();
		redisClusterEnabled = loader_.isRedisClusterEnabled();
		expirationTimeout   = loader_.getExpirationTimout();
        if(redisEnabled == true) {
        	// Redis Cluster mode
        	if(redisClusterEnabled == true) {
        		jedisCluster = new JedisCluster(loader_.getHostAndPortList());
        	}
        	// Redis stand alone
        	else {
        	    jedisPool = new JedisPool(new JedisPoolConfig(), loader_.getCacheHostname(), loader_.getCachePort());
                jedis = jedisPool.getResource();
        	}
        }
	}
	
	public void addToken(String userName, String token) {
		if (token != null) {
			if(redisEnabled == true) {
				// Cluster mode
				if(redisClusterEnabled == true) {
					if (jedisCluster != null) {
						// A fresh key per call means adding the same token twice stores two
						// entries, each with its own expiry.
						String uniqueKey = UUID.randomUUID().toString();
					    jedisCluster.set(uniqueKey, token);
					    jedisCluster.expire(uniqueKey, expirationTimeout);
						s_logger.debug("AddToken in Redis Cluster mode : key = "+uniqueKey);
					}
				}
				else {
					if (jedis != null) {	
					    String uniqueKey = UUID.randomUUID().toString();
						jedis.set(uniqueKey, token);
					    jedis.expire(uniqueKey, expirationTimeout);
						s_logger.debug("AddToken in Redis Cache mode : key = "+uniqueKey);
					}
					else {
	                    // When no connection is held, this call only acquires one for later calls;
	                    // the token itself is not written.
	                    jedis = jedisPool.getResource();
					}
				}
			}
			// Memory
			else {
				// In memory mode the set ignores duplicates and entries never expire, so a token
				// stays until removeToken.
				s_logger.debug("AddToken in Memory mode");
				// Add Token to m_validTokenList
				//TODO: verifier si le token est valide finalement on peut se poser la question (Pour lever une exception)
				m_validTokenList.add(token);
			}
		}
		else {
			s_logger.debug("AddToken token invalid value");
		}
	}

	public void removeToken(String userName, String token) {
		// Delete Token of jedisCluster
		if (token != null) {
			if(redisEnabled == true) {
				// Cluster mode
				if(redisClusterEnabled == true) {
					if (jedisCluster != null) {
						Map<String, JedisPool> nodeMap = jedisCluster.getClusterNodes();
						
						// KEYS runs on a single node, so each node's pool is asked for its own
						// keys, while get and del go through the cluster client, which routes by
						// key slot.
						for (Iterator<JedisPool> poolIterator = nodeMap.values().iterator(); poolIterator.hasNext();) {
							JedisPool pool = poolIterator.next();
							Set<String> keys;
							// try-with-resources hands the connection back to its pool before the
							// key scan.
							try (Jedis jedis = pool.getResource()) {
								keys = jedis.keys("*");
							}
								
							for (Iterator<String > it = keys.iterator(); it.hasNext();) {
								String key = it.next();
								String value = jedisCluster.get(key);
								
								if(token.equals(value)) {
									s_logger.debug("RemoveToken in Redis Cluster mode : Delete key = "+key);
									jedisCluster.del(key);
								}
							}
						}
					}
				}
				else {
					if (jedis != null) {	
						// This scans the whole database; any key whose value equals the token is
						// deleted, not only keys written by addToken.
						Set<String> keys = jedis.keys("*");
						
						for (Iterator<String > it = keys.iterator(); it.hasNext();) {
							String key = it.next();
							String value = jedis.get(key);
							
							if(token.equals(value)) {
								s_logger.debug("RemoveToken in Redis Cache mode: Delete key = "+key);
								jedis.del(key);
							}
						}
    		        }
    		        else {
                        jedis = jedisPool.getResource();
    		        }
				}			
			}
			// Memory
			else {
				s_logger.debug("RemoveToken in Memory mode");
				// Removing a token that is not in the set leaves the set unchanged.
				m_validTokenList.remove(token);
			}
		}
		else {
			s_logger.debug("RemoveToken token invalid value");
		}
	}
}
