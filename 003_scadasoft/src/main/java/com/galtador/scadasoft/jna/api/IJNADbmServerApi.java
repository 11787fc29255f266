/*
 * JNA mapping for the native database server: reading and writing values, browsing classes,
 * instances, children and aliases, describing attributes and formulas, controlling entities and
 * reading database totals. Most calls return an int status and pass results back through
 * IntByReference, LongByReference or PointerByReference out-parameters that are read with
 * getValue() after the call. Binding is positional, and the place of the count next to its list
 * changes from method to method, so each signature must be kept exactly as the native one.
 */
package com.galtador.scadasoft.jna.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

public interface IJNADbmServerApi extends Library {
    
    public interface DbmReadFunc extends Callback 
    {
        /**
         * count is the number of results, and values points to them in native memory.
         */
        public void dbmReadCallback( int count, Pointer values );
    }
    
    /**
     * nbNames is the number of entries read from paths; results come back through func.
     */
    public int JNA_DbmServer_Read(int dbmId, String[] paths, int nbNames, DbmReadFunc func);
    
    /**
     * count entries are read from each of names, types and values, which are parallel.
     */
    public int JNA_DbmServer_Write(int dbmId, int count,
                         String[] names,
                         int[] types,
                         String[] values);
    
    /**
     * result gets a native pointer to the class list and classNumber gets its length.
     */
    public int JNA_DbmServer_GetClasses( int dbmId,
                                               PointerByReference result,
                                               IntByReference classNumber);
    
    /**
     * className receives a pointer to a native string.
     */
    public int JNA_DbmServer_GetClassName(int dbmId,
                       String path,
                       PointerByReference className);
    
    /**
     * classId is an out-parameter; GetUserClassId works the same way for the user class id.
     */
    public int JNA_DbmServer_GetClassId( int dbmId, String path, IntByReference classId );

    public int JNA_DbmServer_GetUserClassId( int dbmId, String path, IntByReference userClassId );
    
    /**
     * Every argument after className is an out-parameter filled in by the native side.
     */
    public int JNA_DbmServer_GetClassInfo( int dbmId, 
                                           String className, 
                                           IntByReference nbInstances, 
                                           IntByReference classId, 
                                           IntByReference stPeriod,
                                           IntByReference mtPeriod, 
                                           IntByReference nbST, 
                                           IntByReference nbMT );

    /**
     * Maps a full path to its alias, and GetFullPath maps the other way.
     */
    public int JNA_DbmServer_GetAlias( int dbmId,
                                                String fullPath, 
                                                PointerByReference aliasName );

    public int JNA_DbmServer_GetFullPath( int dbmId,
                                                   String alias,
                                                   PointerByReference fullPath );
    
    /**
     * As in GetChildrenAliases, the children list comes before its count. Binding is by position,
     * so this order is exactly what the native side receives.
     */
    public int JNA_DbmServer_GetChildren( int dbmId,
                                         String path, 
                                         PointerByReference children, 
                                         IntByReference count);

 
    /**
     * aliasCount receives the number of aliases written through aliases.
     */
    public int JNA_DbmServer_GetChildrenAliases(int dbmId,
                                   String path,
                                   PointerByReference aliases, 
                                   IntByReference aliasCount);

    /**
     * The filter string comes after both out-parameters, so it is the last argument.
     */
    public int JNA_DbmServer_GetInstancesByClassName( int dbmId,
                                                     String metaname,
                                                     PointerByReference result, 
                                                     IntByReference nbInstance, 
                                                     String filtre);

    /**
     * Same as the name-based form, but the class is chosen by an int id.
     */
    public int JNA_DbmServer_GetInstancesByClassId(   int dbmId,
                                                         int metanum,
                                                        PointerByReference result,
                                                        IntByReference nbInstance,
                                                        String filtre);

    /**
     * Same layout as the other instance queries, taking a user class id.
     */
    public int JNA_DbmServer_GetInstancesByUserClassId( int dbmId,
                                                   int metanum,
                                                   PointerByReference result,
                                                   IntByReference nbInstance, 
                                                   String filtre);

    /**
     * The query string comes before the out-parameters, unlike the instance queries that end with
     * the filter.
     */
    public int JNA_DbmServer_QueryByName( int dbmId,
                                                 String pathOrAlias,
                                                 String query,
                                                 PointerByReference objects,
                                                 IntByReference count);

    /**
     * Five out-parameters describe the attribute: type, field and record counts, record size, and
     * a pointer to the field names.
     */
    public int JNA_DbmServer_GetAttributeStructure( int dbmId,
                                                     String path,
                                                     IntByReference attType, 
                                                     IntByReference fieldCount, 
                                                     IntByReference recordCount,
                                                     IntByReference recordSize, 
                                                     PointerByReference fieldNames);

    /**
     * Here the count out-parameter comes before the attribute list, the reverse of GetChildren.
     */
    public int JNA_DbmServer_GetAttributes( int dbmId,
                                                     String metaname,  
                                                     IntByReference nbAs, 
                                                     PointerByReference attributes );

    /**
     * Three parallel output lists, with their shared count nb last.
     */
    public int JNA_DbmServer_GetAttributesDescription(int dbmId,
                                             String className,
                                             PointerByReference attributeNames,
                                             PointerByReference valueTypes,
                                             PointerByReference defaultValues,
                                             IntByReference nb);

    /**
     * nbPath is the last argument here, after the values out-parameter, and gives how many paths
     * to read.
     */
    public int JNA_DbmServer_GetCEOper( int dbmId,
                                         String[] paths,
                                         PointerByReference values,
                                         int nbPath);

    /**
     * names and values are parallel, with nb entries read from each.
     */
    public int JNA_DbmServer_ControlCE( int dbmId,
                                          String[] names, 
                                          int[] values, 
                                          int nb);

    /**
     * Formulas, evaluation orders and activation states come back as three parallel native lists,
     * with nb as their common length.
     */
    public int JNA_DbmServer_GetAttributeFormulas( int dbmId,
                                                  String path, 
                                                  PointerByReference formulas, 
                                                  PointerByReference evaluationOrders, 
                                                  PointerByReference activationStates, 
                                                  IntByReference nb);

    /**
     * Both strings are inputs: the attribute address and the formula text.
     */
    public int JNA_DbmServer_SetAttributeFormula( int dbmId,
                                      String attrAddress, 
                                      String formula);

    /**
     * path is passed as a single string, not as an array.
     */
    public int JNA_DbmServer_ForceSnapshot( int dbmId,
                               int force, 
                               String path);

    /**
     * size comes back as a 64-bit value, and the counts as 32-bit ints.
     */
    public int JNA_DbmServer_GetDatabaseInfo( int dbmId,
                                             LongByReference size, 
                                             IntByReference nbClasses, 
                                             IntByReference nbInstances,
                                             IntByReference nbFormulas, 
                                             PointerByReference scsPath);

    /**
     * totalNumber comes first, ahead of the names and class names lists it counts.
     */
    public int JNA_DbmServer_GetUserFormulasNames( int dbmId,
                                                      IntByReference totalNumber,
                                                      PointerByReference names,
                                                      PointerByReference classNames );

}
