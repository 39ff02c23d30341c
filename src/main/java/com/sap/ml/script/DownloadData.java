package com.sap.ml.script;

/** DownloadData object encapsulating downloaded tables for which
    JDBCTable.setSynchronizationData was called with "replicate"
    and "sidSyncMode" flags set to ON. 
    @see JDBCTable#setSynchronizationData
*/
public interface DownloadData {
    /** Return downloaded tables. */
    public DownloadTableData[] getDownloadTables();

    /** Returns downloaded table by name.
        @param name table name
        @return downloaded table by name; null if there is no such table
    */
    public DownloadTableData getDownloadTableByName(String name);
}
