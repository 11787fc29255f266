package com.galtador.scadasoft.jna.api;

import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binds each method to the native export of the same name. Names, parameter order and
 * parameter widths must therefore match the native library exactly.
 */
public interface IJNAAlmServerApi extends Library {

  /**
   * The native side receives ids only as a pointer, and nbId tells it how many entries to read.
   * Because nbId is a short, one call is capped at 32767 ids.
   */
  int JNA_AlmServer_AcknowledgeAlarm( int dbmConId,
                                           int [] ids,
                                           short nbId,
                                           String ack,
                                           int context);

  int JNA_AlmServer_ShelveAlarm( int dbmConId,
                                      int [] ids, 
                                      short nbId,
                                      String username,
                                      int context);

  int JNA_AlmServer_UnshelveAlarm( int dbmConId,
                                        int [] ids,
                                        short nbId,
                                        String username,
                                        int context);

  int JNA_AlmServer_NotifyExternalAlarm( int dbmConId,
                                                String source,
                                                int event_id,
                                                String text,
                                                int severity,
                                                int ack,
                                                int active,
                                                String username);
  
  /**
   * Same as NotifyExternalAlarm but with an explicit timestamp. A Java long maps to a 64-bit
   * native integer, so sec and usec must be 64-bit on the native side.
   */
  int JNA_AlmServer_NotifyExternalAlarmExt( int dbmConId,
                                                 String source,
                                                 int event_id,
                                                 String text,
                                                 int severity,
                                                 int ack,
                                                 int active,
                                                 String username,
                                                 long sec,
                                                 long usec);

  int JNA_AlmServer_NotifyExternalEvent( int dbmConId,
                                              String source,
                                              int event_id,
                                              String text,
                                              int severity,
                                              int active,
                                              String username);

  int JNA_AlmServer_NotifyExternalEventExt( int dbmConId,
                                                 String source,
                                                 int event_id,
                                                 String text,
                                                 int severity,
                                                 int active,
                                                 String username,
                                                 long sec,
                                                 long usec);

  /**
   * The native side writes a pointer to the format text into format. The text is then read through
   * the returned Pointer.
   */
  int JNA_AlmServer_GetMessageFormat( int dbmConId,
                                           String alarmCompletePath,
                                           int almId,
                                           int date_format,
                                           PointerByReference format);


};
