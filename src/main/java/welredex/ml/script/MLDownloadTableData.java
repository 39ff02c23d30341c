/*
 * Serves a script one download table: its name, last download time, meta data and the one prepared
 * statement that fills it. Upsert statements use the table's own meta data, while delete
 * statements use meta data narrowed by MLDeleteColumnMapper to the searchable columns. Both go
 * through newPreparedStatement, which resets the earlier statement first. resetData resets that
 * statement too and also clears the meta data and the native pointer.
 */
package welredex.ml.script;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Download data of one table. The table keeps one prepared statement at a time, as the native
 * side keeps one pending row per table; asking for a statement resets the one before it. Every
 * call locks the download data, as the statement does.
 */
public class MLDownloadTableData implements DownloadTableData
{
    public MLDownloadTableData(MLDownloadData download_data,
                               MLResultSetMetaData meta_data,
                               long table_info_ptr)
    {
        _download_data= download_data;
        _meta_data= meta_data;
        _table_info_ptr= table_info_ptr;
    }

    /* resets the outstanding statement; runs under the download data lock */
    void resetData()
    {
        if (_prepared_statement!=null)
            _prepared_statement.resetData();
        _meta_data= null;
        _table_info_ptr= 0;
    }

    public String getName()
    {
        synchronized(_download_data)
        {
            try
            {
                // Column 1's table name stands for the table; once resetData has cleared the meta
                // data, this call fails and the method returns null.
                return _meta_data.getTableName(1);
            }catch(Exception e)
            {
                return null;
            }
        }
    }

    public Timestamp getLastDownloadTime()
    {
        synchronized(_download_data)
        {
            // The time is read through the native table info pointer, which resetData sets to 0.
            return MLResultSetMetaData.native_getLastDownloadTime(_table_info_ptr);
        }
    }

    public ResultSetMetaData getMetaData()
    {
        return _meta_data;
    }

    public PreparedStatement getUpsertPreparedStatement() throws SQLException
    {
        synchronized(_download_data)
        {
            return newPreparedStatement(MLPreparedStatement.INSERT_PS,_meta_data);
        }
    }

    public PreparedStatement getDeletePreparedStatement() throws SQLException
    {
        synchronized(_download_data)
        {
            // The delete meta data shares this table's native info pointer but sees only the
            // mapped columns, so parameter n of the delete statement is the nth searchable column.
            MLDeleteColumnMapper col_mapper= new MLDeleteColumnMapper(_meta_data);
            return newPreparedStatement(MLPreparedStatement.DELETE_PS,
                                        new MLResultSetMetaData(_download_data,col_mapper,_table_info_ptr));
        }
    }

    private MLPreparedStatement newPreparedStatement(int statement_type, MLResultSetMetaData meta_data)
    {
        // Resetting first means that a statement handed out earlier stops working once another is
        // asked for; the tests show the upsert statement closed after a delete statement is made.
        if (_prepared_statement!=null)
            _prepared_statement.resetData();
        _prepared_statement= new MLPreparedStatement(statement_type,this,meta_data);
        return _prepared_statement;
    }

    MLDownloadData _download_data;
    MLResultSetMetaData _meta_data;
    long _table_info_ptr;
    MLPreparedStatement _prepared_statement;
}
