/*
 * Spring binds spring.redis.cluster.nodes into this list through setNodes; nodes stays null until
 * that key is set.
 */
package com.galtador.scadasoft.rest;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Redis cluster nodes ("host:port" list), read from the key spring.redis.cluster.nodes.
 */
@Component
@ConfigurationProperties(prefix = "spring.redis.cluster")
public class ClusterConfigurationProperties {

	private List<String> nodes;

	public List<String> getNodes() {
		return nodes;
	}

	public void setNodes(List<String> nodes) {
		this.nodes = nodes;
	}
}
