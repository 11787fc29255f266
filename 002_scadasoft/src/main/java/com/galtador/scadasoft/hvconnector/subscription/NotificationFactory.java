/*
 * Builds a NotificationList that wraps entity status objects as notification elements, each with
 * the same modification type. The single-entity overload puts its entity in a one-element list and
 * hands it to the collection overload, so both take one build path.
 */
package com.galtador.scadasoft.hvconnector.subscription;

import com.galtador.hv.data_v1.entity.AbstractEntityStatusesType;
import com.galtador.hv.data_v1.notification.ElementModificationType;
import com.galtador.hv.data_v1.notification.EntityNotificationElementType;
import com.galtador.hv.data_v1.notification.list.NotificationList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class NotificationFactory
{
    /**
     * Elements follow the collection's iteration order, and an empty collection yields an empty
     * NotificationList.
     */
    public static NotificationList buildNotifList(Collection<? extends AbstractEntityStatusesType> listEntities, ElementModificationType elementModificationType)
    {
        final NotificationList notifList = new NotificationList();
        // A null collection fails here with a NullPointerException.
        final Iterator<? extends AbstractEntityStatusesType> iter = listEntities.iterator();

        // Each entity gets a fresh element, so an entity that appears twice yields two elements.
        while (iter.hasNext())
        {
           final AbstractEntityStatusesType abstractEquipmentType =  iter.next();
           final EntityNotificationElementType entityNotificationElementType = new EntityNotificationElementType();
           entityNotificationElementType.setModificationType(elementModificationType);
           entityNotificationElementType.setEntity(abstractEquipmentType);
           notifList.getEntityNotificationElement().add(entityNotificationElementType);
        }
        return notifList;
    }

    
   /**
    * Example: one entity with one modification type yields a list holding exactly one element with
    * that entity and type.
    */
   public static NotificationList buildNotifList(AbstractEntityStatusesType entity, ElementModificationType elementModificationType)
   {
      final List<AbstractEntityStatusesType> list = new ArrayList<AbstractEntityStatusesType>();
      list.add(entity);
      return buildNotifList(list, elementModificationType);
   }
}
