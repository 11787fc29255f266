/*
 * Exposes JSON requests that drive a remote record service through its proxy: activate,
 * deactivate, take a snapshot, ask whether recording is on, and list full and incremental snapshot
 * files. Every handler follows one pattern. If the proxy exists it calls it, treats a result of
 * exactly 0 as success and adds errorCode 0 with any payload, and otherwise returns an
 * unknown-server-error object. Without a proxy it returns a not-connected error. The proxy is
 * built once in doComponentInit from two system properties.
 */
package com.galtador.scadasoft.hvconnector.component;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.jsoncomponent.AbstractJSComponent;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;
import com.galtador.scadasoft.jsoncomponent.SCSJSONParameter;
import com.galtador.scadasoft.jsoncomponent.SCSJSONRequest;
import com.galtador.scadasoft.services.proxy.ScsRplRecordServicesProxy;
import com.galtador.scadasoft.services.proxy.SnapshotFileInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Holder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordComponent extends AbstractJSComponent
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RecordComponent.class);

    /**
     * Null until doComponentInit runs; handlers test it for null, not for a live connection.
     */
    private ScsRplRecordServicesProxy rplRecordServiceProxy_;

    @Override
    protected void doComponentInit()
    {
        // Names come from system properties with defaults SRV1 and RplRecordMgr; starting with
        // -Dscadasoft.server.record=Other would point the proxy at a server called Other.
        String remoteEnv = System.getProperty("scadasoft.remote.envname", "SRV1");
        String recordServer = System.getProperty("scadasoft.server.record", "RplRecordMgr");

        rplRecordServiceProxy_ = new ScsRplRecordServicesProxy(remoteEnv, recordServer);
    }

    @Override
    public String getName()
    {
        return "RecordComponent";
    }

    @Override
    public String getDescription()
    {
        return "SCS Record API";
    }

    /**
     * Replies {errorCode:0} only when activate returns 0; any other code is logged and mapped to
     * an unknown-server-error object.
     */
    @SCSJSONRequest(value = "ActivateRecord", description = "Activate record")
    public ObjectNode doActivateRecord(final ObjectNode req, String sourceId)
    {
        ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
        if (rplRecordServiceProxy_ != null) {
            final int result = rplRecordServiceProxy_.activate();
            if (result != 0) {
                LOGGER.error("Could not activate record");
                response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not activate record");
            }
            else {
                response.put("errorCode", 0);
            }
        }
        else {
            response = buildErrorObject(c_SERVER_NOT_CONNECTED, "RplRecordServer not connected");
        }
        return response;
    }

    /**
     * Same flow as ActivateRecord but calling deactivate, and a failing code is not logged.
     */
    @SCSJSONRequest(value = "DeactivateRecord", description = "Deactivate record")
    public ObjectNode doDeactivateRecord(final ObjectNode req, String sourceId)
    {
        ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
        if (rplRecordServiceProxy_ != null) {
            final int result = rplRecordServiceProxy_.deactivate();
            if (result != 0) {
                response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not activate record");
            }
            else {
                response.put("errorCode", 0);
            }
        }
        else {
            response = buildErrorObject(c_SERVER_NOT_CONNECTED, "RplRecordServer not connected");
        }
        return response;
    }

    /**
     * Same flow calling doSnapshot; only the return code is reported, not any details of the
     * snapshot taken.
     */
    @SCSJSONRequest(value = "DoRecordSnapshot", description = "Do a record snapshot")
    public ObjectNode doRecordSnapshot(final ObjectNode req, String sourceId)
    {
        ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
        if (rplRecordServiceProxy_ != null) {
            final int result = rplRecordServiceProxy_.doSnapshot();
            if (result != 0) {
                response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not activate record");
            }
            else {
                response.put("errorCode", 0);
            }
        }
        else {
            response = buildErrorObject(c_SERVER_NOT_CONNECTED, "RplRecordServer not connected");
        }
        return response;
    }
    

    @SCSJSONRequest(value = "IsRecordActivated", description = "Do a record snapshot", 
            outputParam = @SCSJSONParameter(value = "activated",
                                      type = SCSJSONParameter.SCSJSONParamType.BOOLEAN,
                                      mandatory = true)
    )
    public ObjectNode doIsRecordActivated(final ObjectNode req, String sourceId)
    {
        ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
        if (rplRecordServiceProxy_ != null) {
            // The proxy fills the holder as an out-parameter; its value is read only when the call
            // returns 0.
            Holder<Long> valHolder = new Holder<>();
            final int result = rplRecordServiceProxy_.isActivated(valHolder);
            if (result != 0) {
                response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "Could not activate record");
            }
            else {
                // Any non-zero value counts as activated: 1 or 2 both give true, 0 gives false.
                BooleanNode activated = JSComponentMgr.s_json_factory.booleanNode(valHolder.value != 0);
                response.set("activated", activated);
                response.put("errorCode", 0);
            }
        }
        else {
            response = buildErrorObject(c_SERVER_NOT_CONNECTED, "RplRecordServer not connected");
        }
        return response;
    }

    /**
     * Fills the two lists passed to the proxy and converts each entry with ScsJSONUtil.toJsonNode
     * in the proxy's order; an empty list yields an empty JSON array.
     */
    @SCSJSONRequest(value = "GetAvailableSnapshots", description = "the list of available full and incremental record snapshots (fle name and file date)", 
            outputParam = {
                    @SCSJSONParameter(value = "fullSnapshots",
                      type = SCSJSONParameter.SCSJSONParamType.ARRAY,
                      description = "the list of full snapshots"),
                    @SCSJSONParameter(value = "incrementalSnapshots",
                        type = SCSJSONParameter.SCSJSONParamType.ARRAY,
                        description = "the list of incremental snapshots")
                    }
    )
    public ObjectNode doGetAvailableSnapshots(final ObjectNode req, String sourceId)
    {
        ObjectNode response = JSComponentMgr.s_json_factory.objectNode();
        if (rplRecordServiceProxy_ != null) {
            List<SnapshotFileInfo> fullSnapshotFilesInfos = new ArrayList<SnapshotFileInfo>();
            List<SnapshotFileInfo> incrementalSnapshotFilesInfos = new ArrayList<SnapshotFileInfo>();
            int result = rplRecordServiceProxy_.getAvailableSnapshotFiles(fullSnapshotFilesInfos, incrementalSnapshotFilesInfos);
            if (result == 0) {
                // The sizes are only capacity hints; the arrays stay empty until the loops below
                // add the entries.
                ArrayNode fullSnapArray = JSComponentMgr.s_json_factory.arrayNode(fullSnapshotFilesInfos.size());
                ArrayNode incrementalSnapArray = JSComponentMgr.s_json_factory.arrayNode(incrementalSnapshotFilesInfos.size());
                for (SnapshotFileInfo info: fullSnapshotFilesInfos) {
                    fullSnapArray.add(ScsJSONUtil.toJsonNode(info));
                }
                for (SnapshotFileInfo info: incrementalSnapshotFilesInfos) {
                    incrementalSnapArray.add(ScsJSONUtil.toJsonNode(info));
                }
                response.set("fullSnapshots", fullSnapArray);
                response.set("incrementalSnapshots", incrementalSnapArray);
                response.put("errorCode", 0);
            }
            else {
                // On a non-zero result neither list is returned, only the error object.
                response = buildErrorObject(c_UNKNOWN_SERVER_ERROR, "could not get available snapshots list");
            }
        }
        else {
            response = buildErrorObject(c_SERVER_NOT_CONNECTED, "RplRecordServer not connected");
        }
        return response;
    }
    

}
