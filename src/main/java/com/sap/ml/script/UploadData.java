package com.sap.ml.script;

/** UploadData object encapsulating uploaded tables for which
    JDBCTable.setSynchronizationData was called with "upload" 
    and "sidSyncMode" flags set to ON. 
    @see JDBCTable#setSynchronizationData
*/
public interface UploadData {
    /**
     * Each element can also be looked up by name with getUploadedTableByName.
     */
    public UploadedTableData[] getUploadedTables();

    public UploadedTableData getUploadedTableByName(String name);
}
