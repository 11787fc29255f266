/*
 * JNA mapping of the native session functions: starting and ending the application, opening a
 * connection to each kind of server, closing a connection, and releasing native memory that other
 * calls hand back. Native code reports state changes into Java through the two Callback
 * interfaces. JNA calls back into such an object only while Java keeps a strong reference to it,
 * so a callback passed here must stay referenced for as long as the native side can call it.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface IJNAConnectorApi extends Library
{
  
    interface StateNotification extends Callback 
    {
      /**
       * The native side calls this with the new connection state as an int.
       */
      void stateChangeCallback(int state);
      
    };
    
    public interface ASCChangeStateNotification extends Callback  {
      /**
       * Receives a text message each time the application state changes.
       */
      void ascNewState(String message);
    };

    /**
     * msgOpts is an int option set passed through unchanged; stateCallback is the listener for ASC
     * state messages.
     */
    int JNA_SCSInitialize( String appName, 
                       String cmdLine,
                       int msgOpts,
                       ASCChangeStateNotification stateCallback );
      
    int JNA_SCSExit();
    
    /**
     * Passes ret to the native exit function and returns nothing.
     */
    void JNA_Exit(int ret);

    /**
     * nbElement tells the native side how many entries of the array to release.
     */
    void JNA_FreeCharArray(Pointer array, int nbElement);
    void JNA_FreeMem(Pointer array);

    void JNA_MemoryReleaseLongLongArray(Pointer vecptr);
    void JNA_MemoryReleaseString(Pointer data);
    /**
     * nbItems gives the number of strings in the block to release.
     */
    void JNA_MemoryReleaseStringArray(Pointer vecptr,
                                           int nbItems);

    /**
     * Each ConnectTo call takes an environment name, a server name and a state listener, and
     * returns an int.
     */
    int JNA_ConnectToOlsServer( String envName,
                                     String srvName,
                                     StateNotification olsCallback );
    
    int JNA_ConnectToAlmServer( String envName,
                                     String srvName,
                                     StateNotification almCallback );
    
    int JNA_ConnectToCtlServer( String envName,
                                     String srvName,
                                     StateNotification cmdCallback );
    
    int JNA_ConnectToDbmPoller( String envName,
                                     String srvName,
                                     StateNotification dbmCallback );
    
    int JNA_ConnectToDbmServer( String envName,
                                     String srvName,
                                     StateNotification dbmCallback );
    
    int JNA_ConnectToDpcEqpServer( String envName,
                                        String srvName,
                                        StateNotification dpcCallback );
   
    int JNA_ConnectToGrcServer( String envName,
                                     String srvName,
                                     StateNotification grcCallback );

    int JNA_ConnectToDacServer( String envName,
                                     String srvName,
                                     StateNotification dacCallback );
    
    int JNA_ConnectToDacSimServer( String envName,
                                        String srvName,
                                        StateNotification dacSimCallback );

    int JNA_ConnectToTscServer( String envName,
                                     String srvName,
                                     StateNotification tscCallback );
    
    
    int JNA_ConnectToSCSRplRecordServer( String envName,
                                              String srvName,
                                              StateNotification recordCallback );
    
    
    int JNA_ConnectToSCSRplReplayServer( String envName,
                                              String srvName,
                                              StateNotification replayCallback );
    
    
    /**
     * Generic form that takes any server name with the same three arguments.
     */
    int JNA_ConnectToServer( String envName,
                        String srvName,
                        StateNotification generalCallback );

    /**
     * Takes the connection number as an int and returns an int status.
     */
    int JNA_Disconnect( int conNum );

};
