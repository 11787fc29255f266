package com.galtador.scadasoft.jsoncomponent;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Bridges components and their long running operation listeners; each operation is keyed by an id
 * string shared by insert, update and stop.
 */
public interface INotifManager {
    
    /**
     * Announces a new long running operation of the given id and component name with its initial JSON
     * content.
     */
    void sendLongOperationInsert(String _id, String _componentName, ObjectNode _json);
    
    /**
     * Sends only the changed fields of an operation already announced with the same id.
     */
    void sendLongOperationUpdate(String _id, String _componentName, ObjectNode _upds);

    /**
     * stop a long running operation, notify 
     * @param _id id of the operation to terminate
     */
    void stopLongOperation(String _id);

    
    /**
     * A JSComponent use this function to register any JS listener managed by a notifier
     * @param  _opeNotif           JS Long Running Operation notifier implemented by a JS component
     */
    void registerLongRunningOpe(IJSNotifier _opeNotif);
    
    /**
     * A JSComponent has terminated and disconnect it's notifier JS listener
     * @param  _opeNotif           JS Long Running Operation notifier implemented by a JS component
     */
    void unregisterLongRunningOpe(IJSNotifier _opeNotif);
    
    /**
     * @param _remoteKey remote key to convert
     * @return tag or address to read a remote or null
     */
    public String convertEqpIdFromRemoteId(String _remoteKey);
    
    /**
     * @param _tagAddress tag to write
     * @return converted tag
     */
    public String convertToRTDBAddress(String _tagAddress);
}
