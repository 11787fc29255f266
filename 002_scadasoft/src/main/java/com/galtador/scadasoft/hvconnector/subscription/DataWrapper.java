/*
 * Adapts one DbmField to the IData interface for a given entity id. Each typed getter calls the
 * field's getScsData() at the time of the call, while the timestamp is fixed once, when the
 * wrapper is built.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import com.galtador.scadasoft.common.binding.data.IData;
import com.galtador.scadasoft.datatypes.DbmField;

import java.util.Date;

public class DataWrapper implements IData
{
   private final DbmField field_;
   private final String entityId_;
   private final long timestamp_;
   public DataWrapper(String entityId, DbmField field)
   {
      // Holds the wrapper's creation time in epoch milliseconds, not the time the field's value
      // changed.
      timestamp_ = System.currentTimeMillis();
      entityId_ = entityId;
      field_ = field;
   }
   
   /**
    * Gives the type code held by the field's ScsData, which tells a caller which typed getter
    * matches the value.
    */
   public short getType()
   {
      return field_.getScsData().getType();
   }

   @Override
   public String getEntityId()
   {
      return entityId_;
   }

   @Override
   public String getInputName()
   {
      // The input name comes from the field's suffix path.
      return field_.getScsSuffixPath();
   }

   @Override
   public boolean getBooleanValue()
   {
      return field_.getScsData().getBooleanValue();
   }

   @Override
   public int getIntValue()
   {
      return field_.getScsData().getIntValue();
   }

   @Override
   public long getLongValue()
   {
      return field_.getScsData().getIntValue();
   }

   @Override
   public float getFloatValue()
   {
      return field_.getScsData().getFloatValue();
   }

   @Override
   public double getDoubleValue()
   {
      return field_.getScsData().getFloatValue();
   }

   @Override
   public String getStringValue()
   {
      return field_.getScsData().getStringValue();
   }

   @Override
   public Date getDateValue()
   {
      return field_.getScsData().getDateValue();
   }

   @Override
   public long getTimestamp()
   {
      return timestamp_;
   }
}
