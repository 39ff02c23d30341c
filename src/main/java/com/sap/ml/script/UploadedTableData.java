package com.sap.ml.script;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** UploadedTableData encapsulates uploaded data for a specific
    uploaded table. */
public interface UploadedTableData {
    /** Returns the uploads table name. */
    public String getName();
   
    /** Returns the result set meta data of the uploads table. 
        Note: The metadata includes "__$..." columns besides 
        the regular table columns. getMetaData returns 
        also the renamed original uploaded rows, i.e. it 
        contains the uploads table columns with leading 
        "__$ol..." or "__$ne...", respectively, depending 
        on whether the column contains the original or
        the new value, respectively. */
    public ResultSetMetaData getMetaData();

    /** Returns the result set for deletions. */
    public ResultSet getDeletes();

    /** Returns result set for inserts. */
    public ResultSet getInserts();

    /** Returns result set for updates.
        The result set returned by getUpdates() contains  
        old and new rows in alternating order.
        E.g. old row 1, new row 1, old row 2, new row 2, etc. 
        @see UpdateResultSet */
    public UpdateResultSet getUpdates();
}
