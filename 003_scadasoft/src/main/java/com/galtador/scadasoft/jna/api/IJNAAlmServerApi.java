/*
 * JNA mapping of the native alarm server functions: acknowledging, shelving and unshelving alarms
 * by id, reporting external alarms and events, and reading a message format. Each method binds by
 * name to a native symbol of the same name, takes a connection id as its first argument and
 * returns an int status set by the native side. Arguments are matched by position, so their order
 * and Java types must match the native declarations.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

public interface IJNAAlmServerApi extends Library {

  /**
   * ids holds the alarm ids and nbId tells the native side how many to read, so nbId must not
   * exceed ids.length; as a short it tops out at 32767.
   */
  int JNA_AlmServer_AcknowledgeAlarm( int almConId,
                                           int [] ids,
                                           short nbId,
                                           String username,
                                           int context);

  /**
   * Same argument pattern as acknowledgement: nbId ids from the array, with the user name and
   * context passed through.
   */
  int JNA_AlmServer_ShelveAlarm( int almConId,
                                      int [] ids, 
                                      short nbId,
                                      String username,
                                      int context);

  /**
   * Reverses shelving for nbId ids from the array.
   */
  int JNA_AlmServer_UnshelveAlarm( int almConId,
                                        int [] ids,
                                        short nbId,
                                        String username,
                                        int context);

  /**
   * isAlarm is a C-style int flag rather than a Java boolean.
   */
  int JNA_AlmServer_NotifyExternalAlarm( int almConId,
                                                String configFileName,
                                                int classId,
                                                String pointAlias,
                                                int objectId,
                                                int extSourceId,
                                                int isAlarm,
                                                String message);
  
  /**
   * Same as NotifyExternalAlarm but with explicit equipment and acquisition dates. A Java long maps
   * to a 64-bit native integer, so both dates must be 64-bit on the native side.
   */
  int JNA_AlmServer_NotifyExternalAlarmExt( int almConId,
                                                 String configFileName,
                                                 int classId,
                                                 String pointAlias,
                                                 int objectId,
                                                 int extSourceId,
                                                 int isAlarm,
                                                 String message,
                                                 long equipmentDate,
                                                 long acquisitionDate);

  /**
   * Event form of the external notification: it has no isAlarm flag.
   */
  int JNA_AlmServer_NotifyExternalEvent( int almConId,
                                              String configFileName,
                                              int classId,
                                              String pointAlias,
                                              int objectId,
                                              int extSourceId,
                                              String message);

  /**
   * Event counterpart of NotifyExternalAlarmExt, taking the same two 64-bit dates after the
   * message.
   */
  int JNA_AlmServer_NotifyExternalEventExt( int almConId,
                                                 String configFileName,
                                                 int classId,
                                                 String pointAlias,
                                                 int objectId,
                                                 int extSourceId,
                                                 String message,
                                                 long equipmentDate,
                                                 long acquisitionDate);

  /**
   * format is an out-parameter: the native side stores a pointer in it, which the caller reads
   * with format.getValue() after a call that succeeded.
   */
  int JNA_AlmServer_GetMessageFormat( int almConId,
                                           String configFileName,
                                           int classId,
                                           int isAlarm,
                                           PointerByReference format);


};
