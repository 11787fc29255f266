/*
 * Exposes three DacControl services to JSON clients: listing subscribers, sending EOV values and
 * reading EIV values. doComponentInit builds the ScsDacServicesProxy for an environment named by a
 * system property, and each request handler checks the proxy connection before using it. Handlers
 * convert JSON into DacEOV objects on the way out and DacEIV objects into JSON on the way back,
 * and any throwable from a proxy call is logged and answered with c_UNKNOWN_SERVER_ERROR.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.datatypes.DacEIV;
import com.galtador.scadasoft.datatypes.DacEOV;
import com.galtador.scadasoft.datatypes.client.ScsByteData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.datatypes.client.ScsFloatData;
import com.galtador.scadasoft.datatypes.client.ScsIntData;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.IJSNotifier;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsDacServicesProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements IJSNotifier but keeps no notifier state of its own, which is why stop has nothing to
 * release.
 */
public class DacComponent extends AbstractJSComponent implements IJSNotifier {

   // Logger
   private final static Logger LOGGER = LoggerFactory.getLogger(DacComponent.class);
   // DAC services proxy
   private ScsDacServicesProxy m_dacService = null;

   /**
    * {@inheritDoc}
    */
   @Override
   public void doComponentInit() {
      // The environment name comes from the scadasoft.remote.envname system property, with SRV1
      // used when it is unset, so the target can be chosen at launch.
      String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
      m_dacService = new ScsDacServicesProxy(remoteEnv, "DacControl");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getName() {
      return "DacComponent";
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getDescription() {
      return "Use this component to communicate with daccontrol.";
   }

   /**
    * GetSubscriber.
    * 
    * @param req JSON request object
    * @param sourceId client's identifier
    * 
    * @return JSON response object
    */
   @SCSJSONRequest(value = "GetSubscriber",
                   outputParam = @SCSJSONParameter(value = "subList", type = SCSJSONParameter.SCSJSONParamType.ARRAY) )
   public ObjectNode doGetSubscriber(ObjectNode req, String sourceId) {
      // As in every handler here, a disconnected proxy is answered with c_SERVER_NOT_CONNECTED and
      // no remote call is made.
      if (!m_dacService.isConnected()) {
         // Error
         LOGGER.error("DacComponent FAILURE: no connection to DacControl");
         return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacComponent FAILURE: no connection to DacControl");
      }

      try {
         ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();

         String[] ret = m_dacService.getSubscriber();

         ArrayNode subList = JSComponentMgr.s_json_factory.arrayNode();
         // A null result from the proxy gives an empty subList array rather than an error.
         if (ret != null) {
            for (int i = 0; i < ret.length; i++) {
               subList.add(ret[i]);
            }
         }
         resp.set("subList", subList);

         return resp;
      } catch (Throwable t) {
         LOGGER.error("DacComponent doGetSubscriber FAILURE: error when calling DacControl: {}", t.getMessage());
         // The message goes to error level while the full stack trace is written only at trace
         // level.
         LOGGER.trace("Details:", t);
         return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacComponent doGetSubscriber FAILURE: error when calling DacControl: " + t.getMessage());
      }
   }

   /**
    * SendEOV.
    * 
    * @param req JSON request object
    * @param sourceId client's identifier
    * 
    * @return JSON response object
    */
   @SCSJSONRequest(value = "SendEOV",
                   inputParam = { @SCSJSONParameter(value = "eovList", type = SCSJSONParameter.SCSJSONParamType.OBJECT, mandatory = true) })
   public ObjectNode doSendEOV(ObjectNode req, String sourceId) {
      if (!m_dacService.isConnected()) {
         // Error
         LOGGER.error("DacComponent FAILURE: no connection to DacControl");
         return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacComponent FAILURE: no connection to DacControl");
      }

      // eovList is a JSON object mapping each value name to its value; the fields are visited in
      // their order in that object, so the built list keeps it.
      ObjectNode values = getObjectParam("eovList", req);

      List<DacEOV> eovList = new ArrayList<DacEOV>();
      // Conversion happens before the try block, so only the proxy call below is covered by the
      // catch.
      Iterator<Map.Entry<String, JsonNode>> itr = values.fields();
      while(itr.hasNext()){
         Map.Entry<String, JsonNode> e = itr.next();
         String name = e.getKey();
         JsonNode n = e.getValue();
         DacEOV eov = null;
         // The JSON node type picks the data class: {"a":3,"b":2.5,"c":"on"} gives int data for a,
         // float data for b and byte data holding the text for c; numbers outside int range and
         // booleans also fall through to the text branch.
         if (n.isInt()) {
            eov = new DacEOV(name, new ScsIntData("", n.asInt()));
         } 
         else if (n.isFloat()||n.isFloatingPointNumber()) {
            // The double value is narrowed to float, so digits beyond float precision are lost.
            eov = new DacEOV(name, new ScsFloatData("", (float) n.asDouble()));
         } 
         else {
            eov = new DacEOV(name, new ScsByteData("", n.asText()));
         }
         eovList.add(eov);
      }

      try {
         ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();

         int ret = m_dacService.sendEOV(eovList);
         // A return of 0 from sendEOV means success and yields an empty response object; any other
         // code is reported inside the error text.
         if (ret == 0) {
            return resp;
         } else {
            // Error
            return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacComponent doSendEOV FAILURE: error when calling DacControl. ErrCode: " + ret);
         }

      } catch (Throwable t) {
         LOGGER.error("DacComponent doSendEOV FAILURE: error when calling DacControl: {}", t.getMessage());
         LOGGER.trace("Details:", t);
         return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacComponent doSendEOV FAILURE: error when calling DacControl: " + t.getMessage());
      }
   }

   /**
    * GetEIV.
    * 
    * @param req JSON request object
    * @param sourceId client's identifier
    */
   @SCSJSONRequest(value = "GetEIV",
                   inputParam = { @SCSJSONParameter(value = "names", type = SCSJSONParameter.SCSJSONParamType.ARRAY, mandatory = true) },
                   outputParam = { @SCSJSONParameter(value = "eivList", type = SCSJSONParameter.SCSJSONParamType.ARRAY) })
   public ObjectNode doGetEIV(ObjectNode req, String sourceId) {
      if (!m_dacService.isConnected()) {
         // Error
         LOGGER.error("DacComponent FAILURE: no connection to DacControl");
         return buildErrorObject(c_SERVER_NOT_CONNECTED, "DacComponent FAILURE: no connection to DacControl");
      }

      String[] names = getStringArrayParam("names", req);

      try {
         ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();

         // A failure here, including a null list reaching the size check below, is caught and
         // returned as c_UNKNOWN_SERVER_ERROR.
         List<DacEIV> eivList = m_dacService.getEIV(names);

         ArrayNode anode = JSComponentMgr.s_json_factory.arrayNode();
         // An empty list skips the loop and returns an empty eivList array; otherwise each entry
         // becomes an object with name, value, validity and ts.
         if (eivList.size() > 0) {
            for (DacEIV eiv: eivList) {
               ObjectNode jseiv = JSComponentMgr.s_json_factory.objectNode();
               jseiv.put("name", eiv.getName());
               // data type 1 = int, 2 = float, otherwise string
               if(eiv.getScsData().getType() == ScsData.INT) {
                  jseiv.put("value", eiv.getScsData().getIntValue());
               }
               else if(eiv.getScsData().getType() == ScsData.FLOAT) {
                  jseiv.put("value", eiv.getScsData().getFloatValue());
               }
               else {
                  jseiv.put("value", eiv.getScsData().getStringValue());
               }
               jseiv.put("validity", eiv.getValidity());
               // ts is filled from getMilliSec, giving clients the value's timestamp alongside its
               // validity.
               jseiv.put("ts", eiv.getMilliSec());
               anode.add(jseiv);
            }
         }
         resp.set("eivList", anode);
         return resp;
      } catch (Throwable t) {
         LOGGER.error("DacComponent doGetEIV FAILURE: error when calling DacControl: {}", t.getMessage());
         LOGGER.trace("Details:", t);
         return buildErrorObject(c_UNKNOWN_SERVER_ERROR, "DacComponent doGetEIV FAILURE: error when calling DacControl: " + t.getMessage());
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void stop() {
      // nothing to do here
   }
}
