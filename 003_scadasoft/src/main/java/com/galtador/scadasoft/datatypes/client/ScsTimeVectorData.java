/*
 * Stores a column of times as two parallel arrays, seconds and microseconds, one slot per record.
 * Each indexed getter reads both parts at i and converts them with the inherited to* helper, so an
 * i outside the arrays throws ArrayIndexOutOfBoundsException.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsTimeVectorData extends ScsVectorData
{
    public ScsTimeVectorData(int nbRecord)
    {
        super("", TIME, nbRecord);
        
        m_sec  = new long[nbRecord];
        m_usec = new long[nbRecord];
    }
    
    public ScsTimeVectorData(String pName, int nbRecord)
    {
        super(pName, TIME, nbRecord);
        
        m_sec  = new long[nbRecord];
        m_usec = new long[nbRecord];
    }
    
    public ScsTimeVectorData(String pName, long[] pSec, long[] pUSec)
    {
        // The record count comes from pSec alone, so pUSec must be at least as long. Both arrays
        // are kept by reference, so later changes the caller makes to them show through.
        super(pName, TIME, pSec.length);
        
        m_sec  = pSec;
        m_usec = pUSec;
    }
    
    public int getIntValue(int i)
    {       
        return toInt(m_sec[i], m_usec[i]);
    }

    public float getFloatValue(int i)
    {
        return toFloat(m_sec[i], m_usec[i]);
    }
    
    public Date getDateValue(int i)
    {
        return toDate(m_sec[i], m_usec[i]);
    }
    
    public String getStringValue(int i)
    {
        return toString(m_sec[i], m_usec[i]);
    }

    public boolean getBooleanValue(int i)
    {
        return toBoolean(m_sec[i], m_usec[i]);
    }

    private long[] m_sec;
    private long[] m_usec;
}
