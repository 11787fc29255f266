/*
 * Starts the Spring Boot gateway application and publishes Swagger documentation for its /scs
 * endpoints. A startup bean copies the configured SSL trust store settings into JVM system
 * properties. A trust store given as a classpath resource is first extracted to a file in the
 * working directory.
 */
package com.galtador.scadasoft.rest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * This is the entry point of a SCADAsoft Bridge Rest Application.
 * Using this bridge, a HTTP client application will be able to interact with SCADAsoft services.
 * SCADAsoft components are interrogated to build corresponding REST answer.
 */
@SpringBootApplication
@EnableSwagger2
@EnableDiscoveryClient
@ConfigurationProperties
@EnableScheduling
@EnableAsync(
		proxyTargetClass=true
)
public class GatewayApp {

	private static final Logger LOGGER = LoggerFactory.getLogger(GatewayApp.class);

	public static void main(String[] args) {
		SpringApplication.run(GatewayApp.class, args);
	}

	@Bean
	public Docket swaggerSettings() {
		// Only request paths matching /scs.* are documented, so /scs/data is listed while /health
		// is not.
		return new Docket(DocumentationType.SWAGGER_2)
				.groupName("scs")
				.apiInfo(apiInfo()).select()
				.paths(PathSelectors.regex("/scs.*"))
				.build();
	}

	private ApiInfo apiInfo() {
		return new ApiInfoBuilder()
				.title("SCADAsoft REST Gateway")
				.description("REST backend to interface with SCADAsoft JSON request")
				.license("Thales")
				.version("1.0")
				.build();
	}
	
	@Bean
	StartUpInit myStartUpInit() {
		return new StartUpInit();
	}
	
	private static class StartUpInit {
		
		/**
		 * The empty default makes an absent property an empty string, which init() treats as not
		 * configured.
		 */
		@Value("${server.ssl.trust-store-password:}")
		private String TrustStorePassword;
		
		@Value("${server.ssl.trust-store-type:}")
		private String TrustStoreType;
		
		@Value("${server.ssl.trust-store:}")
		private String TrustStorePath;
				
		@PostConstruct
        public void init() {
			if (this.TrustStorePath!= null && !"".equals(this.TrustStorePath)) {
				LOGGER.info("Trust Store: {}", this.TrustStorePath);
				// The JVM trust store property needs a file path, so a resource such as
				// "classpath:certs/ts.jks" is read as "certs/ts.jks" and copied to
				// ./truststore.jks, replacing any earlier copy.
				if (this.TrustStorePath.startsWith("classpath:")) {
					String resName = this.TrustStorePath.substring("classpath:".length());
					
					try {
						ClassPathResource cpr = new ClassPathResource(resName);
						InputStream res = cpr.getInputStream();
						if (res != null) {
							File targetFile = new File("./truststore.jks");
							java.nio.file.Files.copy(
									res, 
									targetFile.toPath(), 
									StandardCopyOption.REPLACE_EXISTING
									);
							res.close();
							// Set only after the copy succeeds; on IOException the property is
							// left unchanged and only a warning is logged.
							System.setProperty("javax.net.ssl.trustStore", "./truststore.jks");
						} else {
							LOGGER.warn("Cannot find Trust Store: {}", this.TrustStorePath);
						}
					} catch (IOException e) {
						LOGGER.warn("Cannot create Trust Store: {} ({})", this.TrustStorePath, e.getMessage());
					}				
				} else {
					// Any value without the prefix is passed through unchanged as a file path.
					System.setProperty("javax.net.ssl.trustStore", this.TrustStorePath);
				}
			}
			// Type and password are set only when non-empty, so the JVM defaults remain otherwise.
			if (this.TrustStoreType != null && !"".equals(this.TrustStoreType)) {
				System.setProperty("javax.net.ssl.trustStoreType", this.TrustStoreType);				
			}
			if (this.TrustStorePassword != null && !"".equals(this.TrustStorePassword)) {
				System.setProperty("javax.net.ssl.trustStorePassword", this.TrustStorePassword);				
			}
        }
	}
}
