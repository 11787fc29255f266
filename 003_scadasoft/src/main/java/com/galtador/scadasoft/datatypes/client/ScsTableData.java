package com.galtador.scadasoft.datatypes.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table is a list of column vectors plus a map from name to column position. Every column is
 * meant to hold getNbRecord() entries.
 */
public class ScsTableData extends ScsData
{
    public ScsTableData()
    {
        super("", TABLE);
    }
    
    /**
     * pNbRecord is used only as the length of the columns that the one-argument add methods
     * create. The no-argument constructor leaves it at 1.
     */
    public ScsTableData(String pName, int pNbRecord)
    {
        super(pName, TABLE);
        m_nbRecord = pNbRecord;
    }
    
    /**
     * Appends a column of m_nbRecord entries and maps the name to the new last position. Adding
     * the same name twice leaves the name pointing at the newest column, while the older column
     * stays reachable by index.
     */
    public void addIntField(String pName)
    {
        m_fields.add(new ScsIntVectorData(pName, m_nbRecord));
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }

    public void addFloatField(String pName)
    {
        m_fields.add(new ScsFloatVectorData(pName, m_nbRecord));
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    public void addStringField(String pName)
    {
        m_fields.add(new ScsStringVectorData(pName, m_nbRecord));
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    public void addTimeField(String pName)
    {
        m_fields.add(new ScsTimeVectorData(pName, m_nbRecord));
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    /**
     * The given vector is stored as is and its length is not checked against m_nbRecord. pName,
     * not the vector's own name, is the key used for name lookups.
     */
    public void addIntField(String pName, ScsIntVectorData pData)
    {
        m_fields.add(pData);
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }

    public void addFloatField(String pName, ScsFloatVectorData pData)
    {
        m_fields.add(pData);
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    public void addStringField(String pName, ScsStringVectorData pData)
    {
        m_fields.add(pData);
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    public void addByteField(String pName, ScsByteVectorData pData)
    {
        m_fields.add(pData);
        m_fieldIndex.put(pName, m_fields.size() - 1);
    }
    
    public void addTimeField(String pName, ScsTimeVectorData pData)
    {
        m_fields.add(pData);
        m_fieldIndex.put(pName, m_fields.size() - 1);
    } 
    
    /**
     * Get the number of record filled in this structure
     * @return int
     */
    public int getNbRecord()
    {
        return m_nbRecord;
    }
    
    /**
     * Get the number of field in this structure
     * @return int
     */
    public int getNbField()
    {
        return m_fields.size();
    }
    
    /**
     * Get the internal vector for a field
     * @param index int
     * @return ScsVectorData
     */
    public ScsVectorData getFieldVector(int index)
    {        
        if (index < 0) 
            index = 0;
        
        if (index >= m_fields.size())
            index = m_fields.size() - 1;            
       
        return m_fields.get(index);
    }
    
    /**
     * Get field value as string
     * @return the data converted to string
     */
    public String getStringValue()
    {
        return getStringValue(0, 0);
    }
    
    /**
     * Get field value as float
     * @return the data converted to float
     */
    public float getFloatValue()
    {
        return getFloatValue(0, 0);
    }
    
    /**
     * Get field value as integer
     * @return the data converted to integer
     */
    public int getIntValue()
    {
        return getIntValue(0, 0);
    }
    
    /**
     * Get field value as a date
     * @return the data converted to a date
     */
    public Date getDateValue()
    {
        return getDateValue(0, 0);
    }
    
    /**
     * Get field value as boolean
     * @return the data converted to boolean
     */
    public boolean getBooleanValue()
    {
        return getBooleanValue(0, 0);
    }
    
    /**
     * Get field value as integer
     * @param index
     * @return the data converted to integer
     */
    public int getIntValue(int index)
    {
        return getIntValue(0, index);
    }


    /**
     * Get field value as float
     * @param index 
     * @return the data converted to float
     */
    public float getFloatValue(int index)
    {
        return getFloatValue(0, index);
    }
    
    /**
     * Get field value as date
     * @param index 
     * @return the data converted to a date
     */
    public Date getDateValue(int index)
    {
        return getDateValue(0, index);
    }
    
    /**
     * Get field value as string
     * @param index 
     * @return the data converted to a string
     */
    public String getStringValue(int index)
    {
        return getStringValue(0, index);
    }

    /**
     * Get field value as boolean
     * @param index 
     * @return the data converted to a boolean
     */
    public boolean getBooleanValue(int index)
    {
        return getBooleanValue(0, index);
    }
    
    /*
     * Table access
     */

    /**
     * Retrieve table value at position [field, index] as a String
     * 
     * @return value
     */
    public String getStringValue(int field, int index)
    {
        // With no columns, each typed getter returns a neutral value instead of throwing: "",
        // 0.0f, 0 or false, and the current time for dates. The field index is clamped like in
        // getFieldVector, but the record index is passed to the column unchanged.
        if (m_fields.size() == 0) return "";
        
        if (field < 0) 
            field = 0;
        if (field >= m_fields.size()) 
            field = m_fields.size() - 1;

        return m_fields.get(field).getStringValue(index);
    }
    
    public String getStringValue(String fieldName, int index)
    {
        // An unknown name falls back to column 0, so a misspelt name reads the first column
        // without any error.
        Integer ind   = m_fieldIndex.get(fieldName);
        int     field = 0;
        if(ind != null)            
            field = ind.intValue();
        
        return getStringValue(field, index);
    }
    
    public float getFloatValue(int field, int index)
    {
        if (m_fields.size() == 0) return 0.0f;
        
        if (field < 0) 
            field = 0;
        if (field >= m_fields.size()) 
            field = m_fields.size() - 1;

        return m_fields.get(field).getFloatValue(index);
    }
    
    public float getFloatValue(String fieldName, int index)
    {
        Integer  ind   = m_fieldIndex.get(fieldName);
        int field = 0;
        if(ind != null)
            field = ind.intValue();
            
        return getFloatValue(field, index);
    }
    
    public int getIntValue(int field, int index)
    {
        if (m_fields.size() == 0) return 0;
        
        if (field < 0) 
            field = 0;
        if (field >= m_fields.size()) 
            field = m_fields.size() - 1;

        return m_fields.get(field).getIntValue(index);
    }
    
    public int getIntValue(String fieldName, int index)
    {
        Integer  ind   = m_fieldIndex.get(fieldName);
        int field = 0;
        if(ind != null)
            field = ind.intValue();
            
        return getIntValue(field, index);
    }
    
    public Date getDateValue(int field, int index)
    {
        // This returns a new Date for the current time, so two calls on an empty table give
        // different values.
        if (m_fields.size() == 0) return new Date();
        
        if (field < 0) 
            field = 0;
        if (field >= m_fields.size()) 
            field = m_fields.size() - 1;

        return m_fields.get(field).getDateValue(index);
    }
    
    public Date getDateValue(String fieldName, int index)
    {
        Integer  ind   = m_fieldIndex.get(fieldName);
        int field = 0;
        if(ind != null)
            field = ind.intValue();
            
        return getDateValue(field, index);
    }
    
    public boolean getBooleanValue(int field, int index)
    {
        if (m_fields.size() == 0) return false;
        
        if (field < 0) 
            field = 0;
        if (field >= m_fields.size()) 
            field = m_fields.size() - 1;

        return m_fields.get(field).getBooleanValue(index);
    }
    
    public boolean getBooleanValue(String fieldName, int index)
    {
        Integer  ind   = m_fieldIndex.get(fieldName);
        int field = 0;
        if(ind != null)
            field = ind.intValue();
            
        return getBooleanValue(field, index);
    }   



    private int m_nbRecord = 1;
    private List<ScsVectorData> m_fields = new ArrayList<ScsVectorData>();
    private Map<String, Integer> m_fieldIndex = new HashMap<String, Integer>();
}
