package com.sap.ml.script;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/** DownloadTableData encapsulates downloaded data for a specific downloaded 
    table. 
*/
public interface DownloadTableData {
    /** Returns the downloads table name. */
    public String getName();

    /** Returns the time of the last download for this table. 
        @see JDBCTable#setSynchronizationData */
    public Timestamp getLastDownloadTime();

    /** Returns the result set meta data of the table's current content. */
    public ResultSetMetaData getMetaData();

    /** Returns a prepared statement for inserting or updating rows in 
        the downloaded table. 
        The SQL statement that was used to prepare the 
        java.sql.PreparedStatement object is an upsert statement. 
        The number and types of the parameters match the (local) download 
        table. There is one parameter for each column in the table.
    */
    public PreparedStatement getUpsertPreparedStatement() throws SQLException;

    /** Returns a prepared statement for deleting rows from the
        downloaded table.
        The numbner and types of the parameters of the prepared statement
        match the (primary) key columns of the download table. 
        Use setInt, setString, etc on the java.sql.PreparedStatement object
        to set the parameter values, then use executeUpdate() to delete 
        the corresponding rows from the downloaded table. <br>
        Example: Delete the download table's rows identified by table
        column "Primary_Key" and values 1 and 2.<br>
        <code>
        PreparedStatement preparedStatement =<br>
        &nbsp;&nbsp;&nbsp;downloadData.getDownloadTableByName("MY_TABLE_NAME").
        getDeletePreparedStatement();<br>
        preparedStatement.setInt(1, 1); //key first column of the download table<br> 
        preparedStatement.executeUpdate(); //dele table's rows with key column value 1<br>
        preparedStatement.setInt(1, 2); //key first column of the download table<br>
        preparedStatement.executeUpdate(); //dele table's rows with key column value 2<br>
        </code>
    */
    public PreparedStatement getDeletePreparedStatement() throws SQLException;

}
