/*
 * Holds one named point in time as whole seconds plus microseconds, set from explicit parts, from
 * a millisecond count, from a Date or from the current clock. Each typed getter passes the two
 * parts to the inherited to* conversion of the same kind, so all five views read the same pair.
 */
package com.galtador.scadasoft.datatypes.client;

import java.util.Date;

public class ScsTimeData extends ScsData
{
    private static final long serialVersionUID = -6536097599040687362L;

    public ScsTimeData()
    {
        super("", TIME);
        
        m_sec  = 0;
        m_usec = 0;
    }

    public ScsTimeData(String pName, long pSec, long pUSec)
    {
        super(pName, TIME);
        
        m_sec  = pSec;
        m_usec = pUSec;
    }
    
    public ScsTimeData(String pName, long pTime)
    {
        super(pName, TIME);
        
        // Splits milliseconds into the two parts: 1500 gives m_sec 1 and m_usec 500000. Java's /
        // and % truncate toward zero, so -1500 gives -1 and -500000.
        m_sec  = pTime / MILLE;
        m_usec = (pTime % MILLE) * MILLE;
    }
    
    public ScsTimeData(String pName)
    {
        super(pName, TIME);
     
        // Reads the clock once so that both parts come from the same instant.
        long t = System.currentTimeMillis();
        m_sec  = t / MILLE;
        m_usec = (t % MILLE) * MILLE;
    }
    
    public ScsTimeData(String pName, Date pDate)
    {
        super(pName, TIME);
        
        // A null pDate throws NullPointerException here.
        m_sec  = pDate.getTime() / MILLE;
        m_usec = (pDate.getTime() % MILLE) * MILLE;
    }
    
    public void setSec(long sec)
    {
        m_sec = sec;
    }
    
    public long getSec()
    {
        return m_sec;
    }
    
    public void setUSec(long usec)
    {
        // No range check: 1000000 or more is kept as given and is not carried into the seconds.
        m_usec = usec;
    }
    
    public long getUSec()
    {
        return m_usec;
    }
    
    public long getMilliSec()
    {
        // Rebuilds milliseconds and drops the sub-millisecond part: m_sec 1 with m_usec 500999
        // gives 1000 + 500 = 1500.
        return getSec() * MILLE + getUSec() / MILLE;
    }

    public Date getDateValue()
    {
        return toDate(m_sec, m_usec);
    }

    public String getStringValue()
    {
        return toString(m_sec, m_usec);
    }
    
    public float getFloatValue()
    {
        return toFloat(m_sec, m_usec);
    }

    public int getIntValue()
    {
        return toInt(m_sec, m_usec);
    }
    
    public boolean getBooleanValue()
    {
        return toBoolean(m_sec, m_usec);
    }

    private long m_sec = 0;
    private long m_usec = 0;

    private static final long MILLE = 1000;
}
