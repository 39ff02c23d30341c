package com.sap.ml.script;

import java.sql.ResultSet;

/** ResultSet for updated rows. Contains rows with old and new values
    in alternating order. */
public interface UpdateResultSet extends ResultSet {
    /** Sets the result set cursor to the same row to which it points now, 
        but changes the row value to that of the new row. 
        Example showing how row updates can be analyzed: 
        <code>
        UploadedTableData myUploadedTableData;<br>
        UpdateResultSet   myUpdateResultSet;<br>
        ResultSet         myResultSet;<br>
        myUploadedTableData = uploadData.getUploadedTableByName("myTableName");<br>
        myUpdateResultSet = myUploadedTableData.getUpdates();<br>
        while (myUpdateResultSet.next()) {<br>
        &nbsp;&nbsp;&nbsp;myUpdateResultSet.setOldRowValues();<br>
        &nbsp;&nbsp;&nbsp;//analyze old values in this row<br>
        &nbsp;&nbsp;&nbsp;myUpdateResultSet.setNewRowValues();<br>
        &nbsp;&nbsp;&nbsp;//analyze new values in this row<br>
        }<br>
        </code>
    */
    public void setNewRowValues();

    /** Sets the result set cursor to the preceding row, and
        changes the row value to the old row. */
    public void setOldRowValues();
}
