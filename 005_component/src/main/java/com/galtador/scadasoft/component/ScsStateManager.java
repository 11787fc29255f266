/*
 * Brings up the shared ScsConnectorProxy connection when the component is built, and shuts the
 * process down on request. The constructor works out a server name and a physical environment,
 * then initializes the proxy singleton, passing this instance as the state-change callback. It
 * does this only if the proxy is not already initialized. A "SCS_DOWN" state notification and the
 * REST "Stop" request both lead to doStop, which stops the proxy and exits the JVM.
 */
package com.galtador.scadasoft.component;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jna.api.IJNAConnectorApi;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsConnectorProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScsStateManager extends AbstractJSComponent implements IJNAConnectorApi.ASCChangeStateNotification {
	   private static final Logger LOGGER = LoggerFactory
	            .getLogger(ScsStateManager.class);

	   public ScsStateManager() {
	         /* initialize scadasoft if it is not the case */
	         if (! ScsConnectorProxy.instance().isInitialized()) {
		            // If the local host lookup fails, the exception is ignored and "localhost" is
		            // used.
		            String hostname = "localhost";
		            try {
		                  InetAddress addr = InetAddress.getLocalHost();
		                  hostname = addr.getHostName();
		            } catch (UnknownHostException e) {
		            }
		            String scsenv = System.getenv("SCSENV");
		            String physicalEnvDefault;
		            // The default environment joins SCSENV, or "SCDMWEB1" when SCSENV is unset,
		            // with the host name; for example, SCSENV=PROD on host srv1 gives "PROD_srv1".
		            if (scsenv == null) {
		                  physicalEnvDefault = "SCDMWEB1_" + hostname;
		            } else {
		                  physicalEnvDefault = scsenv + "_" + hostname;
		            }
		            String serverName = System.getProperty("scadasoft.servername",
		                        "SCSConnector");
		            // The scadasoft.physicalenv system property replaces the derived default when
		            // it is set.
		            String physicalEnv = System.getProperty("scadasoft.physicalenv",
		            		physicalEnvDefault);
		            LOGGER.error("SCADAsoft Component - initialize SCADAsoft: {}@{}",
		                        serverName, physicalEnv);
		            ScsConnectorProxy.instance().initialize(physicalEnv, serverName, this);
		            // If the proxy still reports not initialized, the process ends with status 1.
		            if (! ScsConnectorProxy.instance().isInitialized()) {
		                  LOGGER.error(
		                              "SCADAsoft Component - cannot initialize SCADAsoft: {}@{}",
		                              serverName, physicalEnv);
		                  System.exit(1);
		            }
	         }
	      }

	   /**
	    * Only "SCS_DOWN" triggers a shutdown; every other state is ignored. Because the method is
	    * synchronized, notifications on this instance are handled one at a time.
	    */
	   synchronized public void ascNewState(String newState) {
			if ("SCS_DOWN".equals(newState)) {
				LOGGER.info("Shutdown order received from ascmanager");
	            doStop();
			}
	   }

	   private void doStop() {
		   LOGGER.debug("stop scs mainloop");
	         // The proxy's main loop is stopped before the JVM is asked to exit.
	         ScsConnectorProxy.instance().stop();
	         LOGGER.debug("call exit");
	         System.exit(0);
	         LOGGER.debug("try emergency exit");
	         ScsConnectorProxy.instance().exit();

	   
	   }
	   
	   @Override
	   public String getName() {
	         return "ScsStateManager";
	   }

	   @Override
	   public String getDescription() {
	         return "Methods related to SCADAsoft process management";
	   }

	   @Override
	   protected void doComponentInit() {
	   }

	   @SCSJSONRequest(value = "Stop", description = "Execute normal SCADAsoft shutdown ")
	   public ObjectNode doStopCommand(ObjectNode req, final String sourceId) {
	         LOGGER.info("Shutdown order received from REST API");
	         doStop();
	         return JSComponentMgr.s_json_factory.objectNode();
	   }


}
