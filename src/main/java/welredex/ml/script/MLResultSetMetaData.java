/*
 * Implements read-only JDBC result set metadata for one download table, answering from a native
 * table info pointer. Each JDBC column number goes through the ColumnMapper to a native column
 * number before the native call. Native reads happen under the shared lock object, which
 * MLDownloadData also holds when it calls resetData. The table name is read once at construction
 * and reported as the table, schema and catalog name. Many answers are fixed values, and display
 * size, class name and unwrap throw SQLException.
 */
package welredex.ml.script;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MLResultSetMetaData implements ResultSetMetaData
{
    /**
     * Shared with the owner and sibling table objects; resetData and the guarded reads rely on it.
     */
    Object _lock_obj;
    ColumnMapper _col_mapper; /* maps column numbers to native column numbers */
    long   _table_info_ptr; /* native table info pointer */
    String _table_name; /* name of the table we were created for */
    

    public MLResultSetMetaData(Object lock_obj,ColumnMapper col_mapper,long table_info_ptr)
    {// lock_obj!=null
        _lock_obj= lock_obj;
        _col_mapper= col_mapper;
        _table_info_ptr= table_info_ptr;
        // The name is fetched once through the pointer during construction, and later calls reuse
        // it.
        _table_name=native_getTableName(_table_info_ptr);
    }

    public void resetData()
    {//lock_obj must be synchronized
        // After this, getTableName and its siblings return null, and native calls would receive a
        // zero pointer.
        _table_info_ptr=0;
        _table_name= null;
    }

    public ColumnMapper getColMapper()
    {//lock_obj must be synchronized
        return _col_mapper;
    }

    /**
     * Scans columns 1 through the count, comparing labels, which are column names, with
     * case-sensitive equals. A null or empty label met before the match throws. For example,
     * columns id and name with col_name name return 2, and an absent name throws Column not found.
     */
    public int getColumnNumber(String col_name) throws SQLException
    {
        for(int i=1;i<=getColumnCount();++i)
        {
            String col_lbl= getColumnLabel(i);
            if (col_lbl== null || col_lbl.length()==0)
                throw new SQLException("No Column labels available.");
            if (col_lbl.equals(col_name))
            {
                return i;
            }
        }
        throw new SQLException("Column not found.");
    }

    static native String    native_getTableName(long table_info_ptr);
    static native Timestamp native_getLastDownloadTime(long table_info_ptr);
    static native boolean   native_isPKColumn(long table_info_ptr, int col_num);
    static native boolean   native_isNullable(long table_info_ptr, int col_num);
    static native boolean   native_isSigned(long table_info_ptr, int col_num);
    static native String    native_getColumnName(long table_info_ptr, int col_num);
    static native int       native_getColumnType(long table_info_ptr, int col_num);
    public static native int native_getColumnCSType(long table_info_ptr, int col_num);

    public int getColumnCount()
        throws SQLException
    {// lock_obj!=null
        // Counted by the mapper, not the native table, and read without the lock.
        return _col_mapper.getNumColumns();
    }

    public boolean isAutoIncrement(int column)
        throws SQLException
    {// lock_obj!=null
        return false;
    }
    
    public boolean isCaseSensitive(int column)
        throws SQLException
    {// lock_obj!=null
        return true;
    }

    public boolean isSearchable(int column)
        throws SQLException
    {// lock_obj!=null
        boolean ret_val;
        synchronized(_lock_obj)
        {
            // Only primary-key columns are reported as searchable.
            ret_val=native_isPKColumn(_table_info_ptr, _col_mapper.getNativeColNum(column));
        }
        return ret_val;
    }

    public boolean isCurrency(int column)
        throws SQLException
    {// lock_obj!=null
        return false;
    }

    public int isNullable(int column)
        throws SQLException
    {// lock_obj!=null
        synchronized(_lock_obj)
        {
            // columnNullableUnknown is never returned.
            if (native_isNullable(_table_info_ptr, _col_mapper.getNativeColNum(column)))
                return columnNullable;
            return columnNoNulls;
        }
    }

    public boolean isSigned(int column)
        throws SQLException
    {// lock_obj!=null
        boolean ret_val;
        synchronized(_lock_obj)
        {
            ret_val=native_isSigned(_table_info_ptr, _col_mapper.getNativeColNum(column));
        }
        return ret_val;
    }

    public int getColumnDisplaySize(int column)
        throws SQLException
    {// lock_obj!=null
        throw new SQLException("NOT SUPPORTED");
    }

    public String getColumnLabel(int column)
        throws SQLException
    {// lock_obj!=null
        // Labels are the column names themselves.
        return getColumnName(column);
    }

    public String getColumnName(int column)
        throws SQLException
    {// lock_obj!=null
        String col_name;
        synchronized(_lock_obj)
        {
            col_name= native_getColumnName(_table_info_ptr, _col_mapper.getNativeColNum(column));
        }
        return col_name;      
    }
    
    public String getSchemaName(int column)
        throws SQLException
    {// lock_obj!=null
        // Returns the table name, not a schema, and without taking the lock.
        return _table_name;
    }
    
    public int getPrecision(int column)
        throws SQLException
    {// lock_obj!=null
        synchronized(_lock_obj)
        {
            // The lock is taken, yet the answer is always zero.
            return 0;
        }
    }
    
    public int getScale(int column)
        throws SQLException
    {// lock_obj!=null
        synchronized(_lock_obj)
        {
            return 0;
        }
    }
    
    public String getTableName(int column)
        throws SQLException
    {// lock_obj!=null
        String table_name;
        synchronized(_lock_obj)
        {
            table_name= _table_name;
        }
        return table_name;
    }
    
    public String getCatalogName(int column)
        throws SQLException
    {// lock_obj!=null
        String table_name;
        synchronized(_lock_obj)
        {
            table_name= _table_name;
        }
        return table_name;
    }
    
    public int getColumnType(int column)
        throws SQLException
    {// lock_obj!=null
        int ret_val;
        synchronized(_lock_obj)
        {
            // The type code comes straight from native code, with no translation here.
            ret_val= native_getColumnType(_table_info_ptr, _col_mapper.getNativeColNum(column));
        }

        return ret_val;
    }
    
    public String getColumnTypeName(int column)
        throws SQLException
    {// lock_obj!=null
        synchronized(_lock_obj)
        {
            // Always returns null.
            return null;
        }
    }
    
    public boolean isReadOnly(int column)
        throws SQLException
    {// lock_obj!=null
        // Every column is reported read-only and never writable.
        return true;
    }
    
    public boolean isWritable(int column)
        throws SQLException
    {// lock_obj!=null
        return false;
    }
    
    public boolean isDefinitelyWritable(int column)
        throws SQLException
    {// lock_obj!=null
        return false;
    }
    
    public String getColumnClassName(int column)
        throws SQLException
    {// lock_obj!=null
        throw new SQLException("NOT SUPPORTED");
    }
    
    public boolean isWrapperFor(Class<?> ifc)
    {
        // There is no wrapped object: isWrapperFor always returns false and unwrap always throws.
        return false;
    }
    
    public <T> T unwrap(Class<T> ifc) throws SQLException
    {
        throw new SQLException("NOT SUPPORTED");
    }

}
