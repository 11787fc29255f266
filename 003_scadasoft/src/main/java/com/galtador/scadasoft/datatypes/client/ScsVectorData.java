/*
 * Base for one-dimensional data columns: it tags itself with the VECTOR kind and keeps the element
 * type and the record count. Its getters without an index read element 0 through the indexed
 * getters that subclasses such as ScsTimeVectorData implement.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public abstract class ScsVectorData extends ScsData
{
    /**
     * Leaves the value type at 0 and the record count at 1.
     */
    public ScsVectorData()
    {
        super("", VECTOR);
    }
 
    public ScsVectorData(String name, short t, int nbRecord)
    {
        super(name, VECTOR);
        
        // t is the element type code, such as TIME, and is kept apart from the VECTOR kind handed
        // to the parent.
        m_valueType = t;
        m_nbRecord  = nbRecord;
    }
    
    public short getValueType()
    {
        return m_valueType;
    }
    
    public int getNbRecord()
    {
        return m_nbRecord;
    }
    
    public String getStringValue()
    {
        return getStringValue(0);
    }
    
    public float getFloatValue()
    {
        return getFloatValue(0);
    }

    public int getIntValue()
    {
        return getIntValue(0);
    }
    
    public Date getDateValue()
    {
        return getDateValue(0);
    }
    
    public boolean getBooleanValue()
    {
        return getBooleanValue(0);
    }
    
    private short m_valueType;
    private int   m_nbRecord = 1;
}
