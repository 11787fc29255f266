/*
 * Keeps the set of valid authorization tokens, either in Redis or, when auth.redis.enabled is
 * false, in an in-memory concurrent set. The two bean methods build the Redis connection factory
 * and string template. The token methods pick their store by the same flag. In Redis each token is
 * a value under a fresh random UUID key with a time-to-live, so lookups and removals scan all keys
 * and compare values.
 */
package com.galtador.scadasoft.rest;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import redis.clients.jedis.JedisShardInfo;

/**
 * Class used to manage the authorization token storage inside a redis environment.
 */
@Configuration
public class AuthorizationManagerRedisTemplate {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationManagerRedisTemplate.class);

	/**
	 * In-memory store used only when Redis is disabled; tokens here never expire and stay valid
	 * until removeToken.
	 */
	private Set<String> m_validTokenList = ConcurrentHashMap.newKeySet();
	
	/**
	 * Decides whether stringRedisTemplate is built and which store every token method uses.
	 */
	@Value("${auth.redis.enabled:true}")
	private boolean     redisEnabled;
	
	@Value("${auth.redis.hostname:127.0.0.1}")
	private String 	    redisHostname;
	
	@Value("${auth.redis.port:7001}")
	private int         redisPort;

	/**
	 * When true, the nodes from clusterProperties are used and redisHostname and redisPort are
	 * ignored.
	 */
	@Value("${auth.redis.cluster.enabled:false}")
	private boolean     redisClusterEnabled;

	//duration in seconds the token remain usable
	@Value("${auth.expiration.timeout:600}")
	private long 		expirationTimeout;	
	
	@Autowired
	private ClusterConfigurationProperties clusterProperties;

	/**
	 * Assigned by stringRedisTemplate(); stays null when Redis is disabled, and the token methods
	 * only read it when redisEnabled is true.
	 */
	private StringRedisTemplate stringRedisTemplate;
	
	@Bean
	public RedisConnectionFactory connectionFactory() {
		JedisConnectionFactory connectionFactory = null;

		if ( redisClusterEnabled ) {
			LOGGER.debug("Setting Up Cluster ConnectionFactory");
			connectionFactory = new JedisConnectionFactory(
				new RedisClusterConfiguration(clusterProperties.getNodes())
			);
		} else {
			LOGGER.debug("Setting Up ConnectionFactory redisHostname: " + redisHostname + " redisPort: " + redisPort);
			connectionFactory = new JedisConnectionFactory();
			JedisShardInfo jedisShardInfo = new JedisShardInfo(redisHostname, redisPort);
			connectionFactory.setShardInfo(jedisShardInfo);
		}
		return connectionFactory;
	}

	@Bean
	public StringRedisTemplate stringRedisTemplate() {
		stringRedisTemplate = null;
		if ( redisEnabled ) {
			stringRedisTemplate = new StringRedisTemplate();
			// In a @Configuration class this call goes through Spring, so it yields the
			// container's connection factory bean.
			stringRedisTemplate.setConnectionFactory(connectionFactory());
		}
		return stringRedisTemplate;
	}

	
	public void addToken(String userName, String token) {
		if ( token != null) {
			if ( this.redisEnabled ) {
				// Each call writes a new random key that expires after expirationTimeout seconds
				// (default 600, so ten minutes); adding the same token twice creates two keys.
				stringRedisTemplate.opsForValue().set(UUID.randomUUID().toString(), token, expirationTimeout, TimeUnit.SECONDS);			
			} else
				m_validTokenList.add(token);
		}
	}

	
	public void removeToken(String userName, String token) {
		if ( token != null) {
			if ( this.redisEnabled ) {
				//Remove from redis infrastructure
				Set<String> keys = stringRedisTemplate.keys("*");
				
				// Deletes every key whose value equals the token, so duplicates from repeated
				// addToken calls are all removed.
				for (String tokenKey : keys) {
					System.out.println(tokenKey);
					String value = stringRedisTemplate.opsForValue().get(tokenKey);
					if(value != null && value.compareTo(token) == 0) {
						System.out.println("delete key" + tokenKey);
						stringRedisTemplate.delete(tokenKey);
					}
				}
			}else
				m_validTokenList.remove(token);
		}
	}

	public boolean checkTokenValidity(String token) {
		boolean result = false;
		if (token != null) {
			if ( this.redisEnabled ) {
				// A token stays valid while any key still holds it, so the latest addToken decides
				// when it lapses.
				Set<String> keys = stringRedisTemplate.keys("*");
				for (String tokenKey : keys) {
					String tokenValue = stringRedisTemplate.opsForValue().get(tokenKey);
					// A key can expire between keys() and get(), which returns null here and is
					// skipped.
					if (tokenValue != null) {
						if ( tokenValue.compareTo(token) == 0 ) {
							result = true;
							break;
						}
					}
				}				
				
			} else {
				for (String validToken: m_validTokenList) {
					if ( validToken.compareTo(token) == 0 ) {
						result = true;
						break;
					}
				}
			}
		}
		// Always false for a null token.
		return result;
	}

}
