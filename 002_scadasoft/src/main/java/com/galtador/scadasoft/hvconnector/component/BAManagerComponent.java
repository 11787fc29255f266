package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.hvconnector.BAStateManager;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * business application management component Component in charge of managing
 * business application itself.
 */
public class BAManagerComponent extends AbstractJSComponent {
    // Logger
    private static final Logger s_logger = LoggerFactory.getLogger(BAManagerComponent.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Name under which requests are addressed to this component.
        return "BAManager";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "Business Application management component.";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doComponentInit() {
    }

    /**
     * execute doGetInfo request
     *
     * this request return informations about the business application
     *
     * @return a json object containing information about the business application
     */
    @SCSJSONRequest(value = "getInfo")
    public ObjectNode doGetinfo(ObjectNode req, String sourceId) {
        // Fills an empty JSON object with whatever the current business application writes into
        // it, and returns it as is.
        s_logger.debug("BAManagerComponent IN doGetinfo");
        ObjectNode resp = JSComponentMgr.s_json_factory.objectNode();
        BAStateManager.instance().getBA().getInfo(resp);
        return resp;
    }

    /**
     * execute doStop request
     *
     * this request stops the business application
     *
     * @return null
     */
    @SCSJSONRequest(value = "stop", inputParam = {@SCSJSONParameter(value = "emergency", type = SCSJSONParameter.SCSJSONParamType.BOOLEAN, mandatory = false, defaultValue = "false")})
    public ObjectNode doStop(ObjectNode req, String sourceId) {
        // "emergency" falls back to false when the request omits it, so a plain stop is a normal
        // one.
        s_logger.debug("BAManagerComponent IN doStop");
        boolean emergency = getBoolParam("emergency", req);
        BAStateManager.instance().stop(emergency);
        // No response object is built for a stop request.
        return null;
    }
}
