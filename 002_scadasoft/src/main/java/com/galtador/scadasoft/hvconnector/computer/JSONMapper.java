/*
 * Flattens a map of bound values into one JSON object, one field per map key, with each field
 * written using the wrapper's declared data type. The object is serialized to a string and
 * returned in a new StringData. Every value in the map must be a DataWrapper for the cast to
 * succeed.
 */
package com.galtador.scadasoft.hvconnector.computer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtador.scadasoft.common.binding.computer.IComputer;
import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.common.binding.data.StringData;
import com.galtador.scadasoft.datatypes.client.ScsData;
import com.galtador.scadasoft.hvconnector.subscription.DataWrapper;
import com.galtador.scadasoft.jsoncomponent.JSComponentMgr;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class JSONMapper implements IComputer {
	
	@Override
	public IData compute(Map<String, IData> data) {
		String entId = null;
		String bindingId = "";
		long timestamp = 0;
		
		// Generate magicly a JSON
		ObjectNode toReturn = JSComponentMgr.s_json_factory.objectNode();
		Iterator<Entry<String, IData>> itr = data.entrySet().iterator(); 
		while(itr.hasNext()) 
	        { 
	            Map.Entry<String, IData> entry = itr.next();
	            DataWrapper wrapper = (DataWrapper)entry.getValue();
	            // Only the first entry reached sets the entity id, so which entry that is follows
	            // the map's iteration order.
	            if(entId == null)
	            	entId = entry.getValue().getEntityId();
	            // Keeps the latest timestamp: entries at 5 and 9 give 9, and an empty map leaves
	            // 0.
	            if(entry.getValue().getTimestamp() > timestamp)
	            {
	            	timestamp = entry.getValue().getTimestamp();
	            }
	           
	            // TSC TODO à voir quoi faire du bindingId
	           
	            if (wrapper.getType() == ScsData.INT)
	            	toReturn.put(entry.getKey(), entry.getValue().getIntValue());
	           	else if  (wrapper.getType() == ScsData.FLOAT)
	           		toReturn.put(entry.getKey(), entry.getValue().getFloatValue());
	           	else if  (wrapper.getType() == ScsData.LONG)
	           		toReturn.put(entry.getKey(), entry.getValue().getLongValue());
	           	else if  (wrapper.getType() == ScsData.DOUBLE)
	           		toReturn.put(entry.getKey(), entry.getValue().getDoubleValue());
	           	else 
	           	{
	           		toReturn.put(entry.getKey(), entry.getValue().getStringValue());
	           	}
	           	
	        }
		
		String ret = "";
		// If serialization fails, the stack trace is printed and the returned text stays empty.
		try {
			 ret= JSComponentMgr.GetObjectMapper().writeValueAsString(toReturn);
		} catch (JsonProcessingException ex) {
			ex.printStackTrace();
		}
		return new StringData(entId, bindingId, ret,timestamp);
	}

}
