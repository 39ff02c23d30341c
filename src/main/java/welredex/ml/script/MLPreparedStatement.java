/*
 * Feeds rows into a native table buffer through the JDBC PreparedStatement interface, one pending
 * row at a time, for insert or delete statements. The constructor sizes two per-column flag arrays
 * from the column metadata and opens a pending row natively. Each setXXX call checks the 1-based
 * index and refuses a second value for the same column. It then maps the index to a native column
 * number, reads that column's CS type code and calls the matching native setter with a converted
 * value. executeUpdate checks that every column was set and that its nulls are allowed, ends the
 * row natively, then clears the flags and opens the next row; failures cancel the row through
 * clearParameters. The setters, executeUpdate, clearParameters and resetData all hold the monitor
 * of the table data's download data object, and many of the remaining JDBC members throw "NOT
 * SUPPORTED" or return fixed values.
 */
package welredex.ml.script;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each instance is bound to one table data object, which refers back to it through
 * _prepared_statement until resetData clears that link.
 */
public final class MLPreparedStatement implements PreparedStatement
{
    /**
     * In this class the statement kind decides two things: whether is_delete is passed as true to
     * the native row calls, and whether executeUpdate skips the nullability check for an all-null
     * delete row.
     */
    static final int INSERT_PS = 1;
    static final int DELETE_PS = 2;

    //
    // Table Data data members
    //
    int             _statement_type;            // statement type.  Can be INSERT_PS or DELETE_PS.
    /**
     * Equals the metadata column count and bounds every parameterIndex. It is zero after
     * resetData, or when the column count cannot be read, and then every index is out of bounds.
     */
    int             _num_parameters;            // number Of parameters in statement.
    /**
     * Indexed by parameterIndex - 1. A set flag blocks a second setter call on that column, and
     * executeUpdate needs every flag set before it ends the row.
     */
    boolean []      _col_was_set;               // which columns were set by a setXXX() call prior to the next executeUpdate() call.
    /**
     * Only setNull raises this flag; the object setters reach it by delegating a null value to
     * setNull. executeUpdate reads it for the nullability check and, for deletes, to detect a row
     * whose columns are all null.
     */
    boolean []      _col_is_null;               // which columns were set to null by a setXXX() call prior to the next executeUpdate() call.
    /**
     * Supplies the native handle _table_info_ptr passed to every native call, and the
     * _download_data object whose monitor serialises access. It is null once closed, which is what
     * isClosed reports.
     */
    MLDownloadTableData         _table_data;    // table data.
    /**
     * Gives the column count, the nullability of each 1-based column and the column mapper, and is
     * wrapped by getParameterMetaData.
     */
    MLResultSetMetaData         _meta_data;     // Column Meta Data.
    /**
     * Maps a 1-based parameter index to the native column number. The type lookup and all value
     * setters use that number.
     */
    ColumnMapper                _col_mapper;


    /**
     * Binds the statement to one table and opens the first pending row, so the setters can be used
     * right away. Both flag arrays start all false.
     */
    public MLPreparedStatement( int statement_type, MLDownloadTableData table_data, MLResultSetMetaData meta_data )
    {
        _statement_type = statement_type;
        _table_data = table_data;
        _meta_data = meta_data;
        _col_mapper = meta_data.getColMapper();


        try
        {
            // If the metadata throws, the catch below leaves _num_parameters at zero and the flag
            // arrays may stay unallocated. Every index check then fails before an array is
            // touched, and the loops run zero times.
            _num_parameters = meta_data.getColumnCount();
            _col_was_set = new boolean[ _num_parameters ];
            _col_is_null = new boolean[ _num_parameters ];
            clearWasSet();
        }
        catch( Exception e )
        {
            _num_parameters = 0;
        }

        // After this call, and after each executeUpdate or clearParameters, a new pending row is
        // open for the next round of setter calls.
        native_startPendingRow( _table_data._table_info_ptr, _statement_type == DELETE_PS );
    }

    /**
     * Clears both flags for every column without touching the native pending row. Callers pair it
     * with the native cancel or end call and a new start call.
     */
    public void  clearWasSet()
    {
        for( int i = 0; i < _num_parameters; i++ )
        {
            _col_was_set[ i ] = false;
            _col_is_null[ i ] = false;
        }
    }

    /**
     * Detaches without calling native_doneAddingRows; close passes true instead.
     */
    public void  resetData()
    {
        resetData( false );
    }

    /**
     * Cancels the pending row, can tell the native side that adding rows is done, and drops every
     * reference so that isClosed turns true. The setters, executeUpdate and clearParameters must
     * not be called afterwards, because they synchronise on _table_data, which is now null.
     */
    public void  resetData( boolean throw_rows  )
    {
        // Uses the same monitor as the setters, so a detach cannot interleave with a value being
        // written to the pending row.
        synchronized ( _table_data._download_data )
        {
            native_cancelPendingRow( _table_data._table_info_ptr );
            // Within this class only close passes true.
            if ( throw_rows )
                native_doneAddingRows( _table_data._table_info_ptr );
            
            // The back-reference is cleared before the local field, because reaching it needs
            // _table_data.
            _table_data._prepared_statement = null;
            _table_data = null;
            _meta_data = null;
            _col_mapper = null;

            _num_parameters = 0;
        }
    }


    // Interface Implementations:
    public ResultSet executeQuery(String sql) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int executeUpdate(String sql) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * A second close does nothing because isClosed is checked first. The first close also signals
     * native_doneAddingRows.
     */
    public void close() throws SQLException
    { if ( !isClosed() ) resetData( true ); }

    /**
     * resetData is the only place in this class that nulls _table_data, so closed means detached.
     */
    public boolean isClosed() throws SQLException
    { return _table_data == null; }

    /**
     * Ignored, since this statement never produces a result set to complete.
     */
    public void closeOnCompletion() throws SQLException
    { }

    public boolean isCloseOnCompletion() throws SQLException
    { return false; }

    /**
     * Fixed limits are reported here, and the matching setters for field size, row count and query
     * timeout throw rather than change them.
     */
    public int getMaxFieldSize() throws SQLException
    { return Integer.MAX_VALUE; }

    public void setMaxFieldSize(int max) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int getMaxRows() throws SQLException
    { return Integer.MAX_VALUE; }

    public void setMaxRows(int max) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setEscapeProcessing(boolean enable) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int getQueryTimeout() throws SQLException
    { return Integer.MAX_VALUE; }

    public void setQueryTimeout(int seconds) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void cancel() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    /**
     * No warnings are ever recorded, so this is always null and clearWarnings has nothing to
     * clear.
     */
    public SQLWarning getWarnings() throws SQLException
    { return null; }

    public void clearWarnings() throws SQLException
    { }

    public void setCursorName(String name) throws SQLException
    { }

    public boolean execute(String sql) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public ResultSet getResultSet() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int getUpdateCount() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean getMoreResults() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setFetchDirection(int direction) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * Reports fixed forward-only, read-only answers with a fetch size of 1, while
     * setFetchDirection and setFetchSize throw.
     */
    public int getFetchDirection() throws SQLException
    { return ResultSet.FETCH_FORWARD; }

    public void setFetchSize(int rows) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int getFetchSize() throws SQLException
    { return 1; }

    public int getResultSetConcurrency() throws SQLException
    { return ResultSet.CONCUR_READ_ONLY; }

    public int getResultSetType() throws SQLException
    { return ResultSet.TYPE_FORWARD_ONLY; }

    public void addBatch(String sql) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void clearBatch() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int[] executeBatch() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public Connection getConnection() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean getMoreResults(int current) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public ResultSet getGeneratedKeys() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean execute(String sql, String[] columnNames) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public int getResultSetHoldability() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public ResultSet executeQuery() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * Ends the current pending row and returns 1 if the native side accepted it, 0 otherwise.
     * Validation comes first: an unset column or a disallowed null cancels the row through
     * clearParameters and throws, so the caller must set every column again.
     */
    public int executeUpdate() throws SQLException
    {   
        // The lock is held across validation and the native end call, so no other thread using the
        // same download data can change the flags in between.
        synchronized ( _table_data._download_data )
        {
            // First, make sure each column was set, and, if null, is nullable.  if not, throw exception.
            boolean row_is_null = true;

            // For a delete, a row whose columns were all set to null skips the nullability check
            // below. Example: three columns all set with setNull leave row_is_null true and pass;
            // add setInt on column 2 and columns 1 and 3 must then be nullable.
            if ( _statement_type == DELETE_PS ) // DELETE_PS is handled differently.
            {
                for ( int i = 0; i < _num_parameters; i++ )
                {
                    if ( !_col_is_null[ i ] )
                    {
                        row_is_null = false;
                        break;
                    }
                }
            }
            else
            {
                // Inserts always enforce nullability for each null column.
                row_is_null = false;
            }


            // Columns are checked in order, so the message names the lowest-numbered parameter
            // that is unset or not nullable.
            for ( int i = 0; i < _num_parameters; i++ )
            {
                if ( !_col_was_set[ i ] )
                {
                    // clearn up pending row
                    clearParameters();
                    throw new SQLException( "Parameter " + Integer.toString( i + 1 ) + " has not been set." );
                }

                // isNullable takes a 1-based column. Only columnNoNulls fails; columnNullable and
                // columnNullableUnknown both pass.
                if ( _col_is_null[ i ] && !row_is_null && _meta_data.isNullable( i + 1 ) == ResultSetMetaData.columnNoNulls )
                {
                    // clearn up pending row
                    clearParameters();
                    throw new SQLException( "Parameter " + Integer.toString( i + 1 ) + " is not nullable." );
                }
            }

            // Ends the row natively. Its boolean result becomes the update count below, and the
            // flags are reset whatever that result is.
            boolean success = native_checkFilterAndEndPendingRow( _table_data._table_info_ptr, _statement_type == DELETE_PS );

            // reset pending row and was_set map
            clearWasSet(); 
            // A new row is opened whether or not the previous one was accepted, so the next round
            // of setters starts with empty flags.
            native_startPendingRow( _table_data._table_info_ptr, _statement_type == DELETE_PS );

            // Each call ends exactly one row, so the count is 1 for an accepted row and 0 for a
            // rejected one.
            if ( success )
                return 1;
            else
                return 0;
        }
    }

    //
    // Send Value To ML
    //
    static native void native_startPendingRow( long table_info_ptr, boolean is_delete );
    /**
     * These calls manage one pending row: start opens it, checkFilterAndEnd closes it and reports
     * whether it was accepted, cancel discards it, and doneAddingRows is sent only on close. All
     * of them take the table handle from _table_data.
     */
    static native boolean native_checkFilterAndEndPendingRow( long table_info_ptr, boolean is_delete );
    static native void native_cancelPendingRow( long table_info_ptr );
    static native void native_doneAddingRows( long table_info_ptr );

    /**
     * The typed setters take the mapped native column number. Every caller treats a false return
     * as an out-of-range value, which clears the pending row and throws.
     */
    static native boolean native_setCSDouble(       long table_info_ptr, int col_index, double d_val );
    static native boolean native_setCSBigint(       long table_info_ptr, int col_index, long ll_val );
    /**
     * The unsigned integer and unsigned bigint setters take a long, and the unsigned smallint
     * setter takes an int, so values above the signed range of the narrower Java type can be
     * passed.
     */
    static native boolean native_setCSUInteger(     long table_info_ptr, int col_index, long ll_val );
    static native boolean native_setCSInteger(      long table_info_ptr, int col_index, int i_val );
    static native boolean native_setCSReal(         long table_info_ptr, int col_index, float f_val );
    static native boolean native_setCSSmallint(     long table_info_ptr, int col_index, short s_val );
    static native boolean native_setCSUSmallint(    long table_info_ptr, int col_index, int i_val );
    static native boolean native_setCSUBigint(      long table_info_ptr, int col_index, long ll_val );
    /**
     * Where callers fill these from java.util.Date getters, year is the year minus 1900, month is
     * 0-based and day is 1-based; some callers pass fixed values instead.
     */
    static native boolean native_setCSDateStruct(   long table_info_ptr, int col_index, int year, int month, int day );
    /**
     * nanos is the fractional second as Timestamp.getNanos returns it, from 0 to 999,999,999.
     */
    static native boolean native_setCSTimestampStruct(long table_info_ptr, int col_index, int year, int month, int day, int hour, int minute, int second, int nanos );
    /**
     * The zone offset is passed split into an hour part and a minute part.
     */
    static native boolean native_setCSTimestampWithZoneStruct(long table_info_ptr, int col_index, int year, int month, int day, int hour, int minute, int second, int nanos, int tz_hours , int tz_minutes);
    static native boolean native_setCSTimeStruct(   long table_info_ptr, int col_index, int hour, int minute, int second );
    static native boolean native_setCSBinary(       long table_info_ptr, int col_index, byte []bin_val );
    static native boolean native_setCSChar(         long table_info_ptr, int col_index, String str_val );
    /**
     * Char serves narrow text columns, while WChar serves wide text columns and also bit columns,
     * which receive strings of '0' and '1'.
     */
    static native boolean native_setCSWChar(        long table_info_ptr, int col_index, String str_val );

    //
    // By-Type Setters: convert value to appropriate CS assignment function.
    //  Column CS types: 1 double, 2 bigint, 3 binary, 4 char, 5 date, 6 integer, 7 real,
    //  8 smallint, 9 timestamp, 10 time, 11 unsigned integer, 12 unsigned smallint,
    //  13 wide char, 14 binary uuid, 15 string uuid, 16 timestamp with time zone,
    //  17 char-like, 18 unsigned bigint, 19 bit.
    //
    static native void native_setNull( long table_info_ptr, int col_index );
    /**
     * Marks the column as set and as null, and passes the null to the native row at once. sqlType
     * is ignored, and nullability is checked only later by executeUpdate.
     */
    public void setNull( int parameterIndex, int sqlType ) throws SQLException
    {
        synchronized ( _table_data._download_data )
        {
            // Indexes are 1-based. A value of 0, or one above the column count, fails before any
            // state changes.
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            // Every setter keeps the rule of one value per column per row. A repeat discards the
            // whole pending row, not just this column, so the caller must start the row over.
            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;
            _col_is_null[ parameterIndex - 1 ] = true;

            // The mapper turns the 1-based JDBC index into the native column number, while the
            // flag arrays keep using parameterIndex - 1.
            native_setNull( _table_data._table_info_ptr, _col_mapper.getNativeColNum( parameterIndex ) );
        }
    }

    /**
     * Sent through setInt as 1 or 0, so the column type decides the form. A char column gets "1"
     * or "0", a bit column gets 32 characters ending in the value bit, and binary or date-like
     * columns throw.
     */
    public void setBoolean( int parameterIndex, boolean value) throws SQLException
    { setInt( parameterIndex, value?1:0 ); }    
    
    /**
     * Picks the native setter by the column's CS type code and widens the byte, refusing negative
     * bytes for unsigned columns. Among the numeric setters here, it is the only one that accepts
     * a binary column, which it fills with a one-byte array.
     */
    public void setByte( int parameterIndex, byte value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            // The flag is set before the type lookup, and the failure path after the switch clears
            // it again through clearParameters.
            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            // The CS type is read from the native table on every call, using the mapped column
            // number. The codes are listed in the comment block above the setters.
            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, value );      break;
            // Unsigned targets reject negatives before the native call: byte -1 on an unsigned
            // bigint throws, while byte 5 is passed on as 5L.
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUBigint( _table_data._table_info_ptr, col_num, value );     break;
            case 3:        { byte [] temp_bin = new byte[1];  temp_bin[0] = value;  success = native_setCSBinary( _table_data._table_info_ptr, col_num, temp_bin ); } break;
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, Byte.toString( value ) );     break;
            case 8:        success = native_setCSSmallint( _table_data._table_info_ptr, col_num, value );    break;
            case 12:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, value );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUInteger( _table_data._table_info_ptr, col_num, value );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, value );        break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, Byte.toString( value ) );    break;
            // A bit column gets the 8-bit two's complement pattern: 5 becomes "00000101" and -1
            // becomes "11111111".
            case 19:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, convertToBitString( value ) );    break;
            // These codes have no conversion from a number in this setter.
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            // An unrecognised code leaves success false, so the check below reports it as out of
            // range.
            default:                       break;
            }

            // Both a false return from the native setter and an unhandled code end here. The row
            // is cancelled and restarted before the throw.
            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Same flow as setByte with a 16-bit value, except that a binary column throws. A bit column
     * gets 16 characters: -2 becomes "1111111111111110".
     */
    public void setShort( int parameterIndex, short value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, value );      break;
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, Short.toString( value ) );     break;
            case 8:        success = native_setCSSmallint( _table_data._table_info_ptr, col_num, value );    break;
            // Only negatives are checked for unsigned smallint, because a non-negative short, at
            // most 32767, always fits.
            case 12:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, value );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUInteger( _table_data._table_info_ptr, col_num, value );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, value );        break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, Short.toString( value ) );    break;
            case 19:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, convertToBitString( value ) );    break;
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." ); else   success = native_setCSUBigint( _table_data._table_info_ptr, col_num, value );     break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Like setShort, but narrowing is checked. A smallint column only takes -32768..32767, so
     * 40000 throws, and unsigned columns refuse negatives. A bit column gets 32 characters: 258
     * becomes "00000000000000000000000100000010".
     */
    public void setInt( int parameterIndex, int value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, value );      break;
            // The range is checked before the (short) cast, because the cast alone would wrap
            // 40000 to -25536.
            case 8:        if ( value > Short.MAX_VALUE || value < Short.MIN_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSSmallint( _table_data._table_info_ptr, col_num, (short) value );    break;
            case 12:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, value );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUInteger( _table_data._table_info_ptr, col_num, value );    break;
            // The int widens to float for the native call, which can round large values: 16777217
            // is passed as 16777216.0f.
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, value );        break;
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUBigint( _table_data._table_info_ptr, col_num, value );     break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, Integer.toString( value ) );    break;
            case 19:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, convertToBitString( value ) );    break;
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, Integer.toString( value ) );     break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Adds range checks for each narrower signed target: smallint -32768..32767, unsigned smallint
     * 0..65535 and integer the int range. Unsigned integer and unsigned bigint only refuse
     * negatives. Example: 70000 passes as (int) 70000 on an integer column but throws on unsigned
     * smallint.
     */
    public void setLong( int parameterIndex, long value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, Long.toString( value ) );     break;
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, value );      break;
            case 8:        if ( value > Short.MAX_VALUE || value < Short.MIN_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSSmallint( _table_data._table_info_ptr, col_num, (short) value );    break;
            case 12:       if ( value > 65535 || value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, (int) value );   break;
            // The check comes before the (int) cast, so a value such as 2^31 throws instead of
            // wrapping to a negative int.
            case 6:        if ( value > Integer.MAX_VALUE || value < Integer.MIN_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSInteger( _table_data._table_info_ptr, col_num, (int) value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUInteger( _table_data._table_info_ptr, col_num, value );    break;
            case 7:        if ( value > Float.MAX_VALUE || value < -Float.MAX_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSReal( _table_data._table_info_ptr, col_num, value );        break;
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUBigint( _table_data._table_info_ptr, col_num, value );     break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, Long.toString( value ) );    break;
            // A bit column gets all 64 bits, most significant first.
            case 19:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, convertToBitString( value ) );    break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Floats reach integer columns through Java casts, which drop the fraction toward zero: 3.9f
     * becomes 3 and -3.9f becomes -3. Smallint checks the short range before the cast, unsigned
     * targets refuse negatives, and bit columns throw.
     */
    public void setFloat( int parameterIndex, float value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            // Char columns get Float.toString text: 1.5f becomes "1.5", and 1.0E10f keeps its
            // exponent form "1.0E10".
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, "" + value );     break;
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, (long) value );      break;
            // Comparing against Short.MAX_VALUE and Short.MIN_VALUE as floats: 32767.5f passes and
            // casts to 32767, while 32768.0f throws.
            case 8:        if ( value > Short.MAX_VALUE || value < Short.MIN_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSSmallint( _table_data._table_info_ptr, col_num, (short) value );    break;
            case 12:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, (int) value );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, (int) value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUInteger( _table_data._table_info_ptr, col_num, (long) value );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, value );        break;
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUBigint( _table_data._table_info_ptr, col_num, (long) value );     break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, "" + value );    break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
            case 19:           
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Mirrors setFloat for a double. A real column receives (float) value, which rounds to the
     * nearest float, so 0.1 arrives as 0.1f.
     */
    public void setDouble( int parameterIndex, double value) throws SQLException
    {
        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            // The concatenation uses Double.toString, so 2.0 becomes "2.0" and 1e7 becomes
            // "1.0E7".
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, "" + value );     break;
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, (long) value );      break;
            case 8:        if ( value > Short.MAX_VALUE || value < Short.MIN_VALUE )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSSmallint( _table_data._table_info_ptr, col_num, (short) value );    break;
            case 12:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, (int) value );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, (int) value );     break;
            case 11:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUInteger( _table_data._table_info_ptr, col_num, (long) value );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, (float) value );        break;
            case 18:       if ( value < 0 )    throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
                           else  success = native_setCSUBigint( _table_data._table_info_ptr, col_num, (long) value );     break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, "" + value );    break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
            case 19:           
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }
    
    /**
     * A null value is sent as SQL null. Otherwise the value is narrowed with the BigDecimal
     * xxxValue methods, with no range checks here. The fraction is dropped for integer targets, so
     * 12.75 becomes 12, and larger values keep only their low-order bits, so 70000 through
     * shortValue gives 4464.
     */
    public void setBigDecimal( int parameterIndex, BigDecimal value) throws SQLException
    {
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            // Text columns get BigDecimal.toString, which can use exponent form: new
            // BigDecimal("1E+3") prints as "1E+3".
            case 4:        success = native_setCSChar( _table_data._table_info_ptr, col_num, value.toString() );     break;
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, value.doubleValue() );      break;
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, value.longValue() );      break;
            case 8:        success = native_setCSSmallint( _table_data._table_info_ptr, col_num, value.shortValue() );    break;
            case 12:       success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, value.intValue() );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, value.intValue() );     break;
            case 11:       success = native_setCSUInteger( _table_data._table_info_ptr, col_num, value.longValue() );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, value.floatValue() );        break;
            case 18:       success = native_setCSUBigint( _table_data._table_info_ptr, col_num, value.longValue() );     break;
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, value.toString() );    break;
            case 10:          
            case 14:
            case 15:
            case 5:          
            case 9: 
            case 16:   
            case 17:          
            case 3:        
            case 19:           
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }
    
    /**
     * Parses the string into the column's native type. Numbers use the Java parse methods, date
     * and time types use JDK parsers, UUIDs use native helpers, and bit strings pass a '0'/'1'
     * check first. A numeric parse error escapes as NumberFormatException, while date, time and
     * timestamp parse errors are rethrown as SQLException.
     */
    public void setString( int parameterIndex, String value) throws SQLException
    { 
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 4:
            // Char and char-like columns take the string unchanged.
            case 17:       success = native_setCSChar( _table_data._table_info_ptr, col_num, value );     break;
            case 1:        success = native_setCSDouble( _table_data._table_info_ptr, col_num, Double.parseDouble( value ) );      break;
            // Long.parseLong only accepts an optional sign and digits, so "12.0" or " 12" throws
            // NumberFormatException.
            case 2:        success = native_setCSBigint( _table_data._table_info_ptr, col_num, Long.parseLong( value ) );      break;
            // Short.parseShort throws for values outside -32768..32767, such as "40000".
            case 8:        success = native_setCSSmallint( _table_data._table_info_ptr, col_num, Short.parseShort( value ) );    break;
            case 12:       success = native_setCSUSmallint( _table_data._table_info_ptr, col_num, Integer.parseInt( value ) );   break;
            case 6:        success = native_setCSInteger( _table_data._table_info_ptr, col_num, Integer.parseInt( value ) );     break;
            case 11:       success = native_setCSUInteger( _table_data._table_info_ptr, col_num, Long.parseLong( value ) );    break;
            case 7:        success = native_setCSReal( _table_data._table_info_ptr, col_num, Float.parseFloat( value) );        break;
            // Unsigned bigint parses through BigDecimal, so decimal text is accepted and longValue
            // drops the fraction: "12.9" becomes 12.
            case 18:       success = native_setCSUBigint( _table_data._table_info_ptr, col_num, new BigDecimal( value ).longValue() );     break;
            case 19:
            {
                // Only '0' and '1' characters pass: "0101" is accepted and "012" throws. The
                // length is not checked before the wide char setter below receives the string.
                checkBitStringFormat( parameterIndex, value );
            }
                // falls through to the wide char setter
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, value );    break;
            case 14:
            case 15:
                {
                    // A failed parse leaves success false, so the check after the switch throws as
                    // out of range.
                    byte [] temp_bin_uuid = MLResultSet.native_StrUUIDToBinUUID( _table_data._table_info_ptr, value );

                    if ( temp_bin_uuid == null )  // null/nan uuid.
                    {
                        success = false;
                        break;
                    }

                    if ( cs_type == 14 )   // binary uuid columns need their bytes swapped.
                        MLResultSet.native_SwapBinUUIDBytes( _table_data._table_info_ptr, temp_bin_uuid );

                    // A string uuid column receives the text that the native code rebuilds from
                    // the parsed bytes, not the caller's original string.
                    if ( cs_type == 15 )
                    {
                        String str_uuid = MLResultSet.native_BinUUIDToStrUUID( _table_data._table_info_ptr, temp_bin_uuid );
                        success = native_setCSChar( _table_data._table_info_ptr, col_num, str_uuid );      
                    }
                    else    
                        success = native_setCSBinary( _table_data._table_info_ptr, col_num, temp_bin_uuid );      
                }
                break;
            case 5:          
                {
                    // getDateInstance uses the default style and the default locale, so the
                    // accepted text depends on the JVM's locale settings.
                    DateFormat date_format = DateFormat.getDateInstance();
                    Date date;
                    try
                    {
                        date = date_format.parse( value );
                    }
                    catch( Exception e )
                    {
                        throw new SQLException( e.toString() );
                    }

                    // Year, month and day are read in the default time zone, using the
                    // java.util.Date conventions noted at the native date setter.
                    success = native_setCSDateStruct( _table_data._table_info_ptr, col_num, date.getYear(), date.getMonth(), date.getDate() );      
                }
                break;
            case 10:          
                {
                    // Time.valueOf requires the JDBC escape form hh:mm:ss. Hours, minutes and
                    // seconds are read from the resulting Date.
                    Date date;
                    try
                    {
                        date = Time.valueOf( value );
                    }
                    catch( Exception e )
                    {
                        throw new SQLException( e.toString() );
                    }

                    // Only hours, minutes and seconds are passed; the time struct setter takes no
                    // fraction.
                    success = native_setCSTimeStruct( _table_data._table_info_ptr, col_num, date.getHours(), date.getMinutes(), date.getSeconds() );      
                }
                break;
            case 9: 
                {
                    Timestamp date = null;
                    try
                    {
                        // Timestamp.valueOf requires the JDBC escape form yyyy-[m]m-[d]d
                        // hh:mm:ss[.f...] and throws IllegalArgumentException otherwise, which is
                        // wrapped just below.
                        date = Timestamp.valueOf( value );
                    }
                    catch( Exception e )
                    {
                        throw new SQLException( e.toString() );
                    }

                    // The fraction is passed as nanos, so a fractional part of .5 arrives as
                    // 500000000.
                    success = native_setCSTimestampStruct( _table_data._table_info_ptr, col_num, date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds(), date.getNanos() );      
                }
                break;
            case 16:   
                {
                    com.sap.ml.script.TimestampWithTimeZone date_with_time_zone = null;
                    try
                    {
                        // The zone-aware text is parsed by TimestampWithTimeZone, and a failure is
                        // wrapped in the same way as the other date types.
                        date_with_time_zone = TimestampWithTimeZone.valueOf( value );
                    }
                    catch( Exception e )
                    {
                        throw new SQLException( e.toString() );
                    }

                    success = native_setCSTimestampWithZoneStruct( _table_data._table_info_ptr, col_num, date_with_time_zone.getYear(), date_with_time_zone.getMonth(), date_with_time_zone.getDate(), date_with_time_zone.getHours(), date_with_time_zone.getMinutes(), date_with_time_zone.getSeconds(), date_with_time_zone.getNanos(), date_with_time_zone.getTimeZoneOffsetHours(), date_with_time_zone.getTimeZoneOffsetMinutes() );      
                }
                break;
            // Binary columns get the string's bytes in the platform default charset, so the stored
            // length of non-ASCII text depends on that charset.
            case 3:            success = native_setCSBinary( _table_data._table_info_ptr, col_num, value.getBytes() );      break;
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }
    
    /**
     * Digit table for bytesToHex, indexed by a 4-bit value from 0 to 15.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Renders each byte as two uppercase hex digits, high nibble first: {0x0A, (byte)0xFF} becomes
     * "0AFF".
     */
    public static String bytesToHex( byte[] bytes ) 
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++) 
        {
            // Masking with 0xFF undoes sign extension, so byte -1 becomes 255 and maps to "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    /**
     * Sends raw bytes. Text columns decode them with the platform default charset, binary columns
     * take them as they are, UUID columns need exactly 16 bytes, and a bit column gets 8
     * characters per byte. Numeric and date-like columns throw.
     */
    public void setBytes( int parameterIndex, byte[] value) throws SQLException
    {
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 4:
            case 17:       success = native_setCSChar( _table_data._table_info_ptr, col_num, new String( value ) );     break;
            case 1:        
            case 2:        
            case 8:
            case 12:     
            case 6:       
            case 11:      
            case 7:          
            case 18:       
            case 5:          
            case 10:          
            case 9: 
            case 16:   
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 13:       success = native_setCSWChar( _table_data._table_info_ptr, col_num, new String( value ) );    break;
            // The array is copied first, so the native byte swap does not change the caller's
            // array. Any length other than 16 leaves success false and throws as out of range.
            case 14:
                {
                    // swap out bytes as needed
                    if ( value.length != 16 )
                    {
                        success = false;
                        break;
                    }

                    byte [] temp_bin_uuid = new byte[ value.length ];
                    System.arraycopy( value, 0,  temp_bin_uuid, 0, value.length );
                    MLResultSet.native_SwapBinUUIDBytes( _table_data._table_info_ptr, temp_bin_uuid );

                    success = native_setCSBinary( _table_data._table_info_ptr, col_num, temp_bin_uuid );
                }
                break;
            case 19:       
                // Each byte becomes 8 characters, most significant bit first: {1, (byte)0x80}
                // becomes "0000000110000000".
                success = native_setCSWChar( _table_data._table_info_ptr, col_num, convertToBitString( value ) );
                break;
            case 15:
                {
                    if ( value.length != 16 )
                    {
                        success = false;
                        break;
                    }

                    // The 16 bytes are turned into UUID text natively with no byte swap, unlike
                    // the binary uuid case above.
                    String str_uuid = MLResultSet.native_BinUUIDToStrUUID( _table_data._table_info_ptr, value );
                    success = native_setCSChar( _table_data._table_info_ptr, col_num, str_uuid );      
                }
                break;
            case 3:            
                success = native_setCSBinary( _table_data._table_info_ptr, col_num, value );        
                break;
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Dates go to date, timestamp and zone timestamp columns, with the time at midnight and a zero
     * zone offset in the zone case. Text columns get java.sql.Date.toString text in yyyy-mm-dd
     * form. Numeric, time, binary, UUID and bit columns throw.
     */
    public void setDate( int parameterIndex, java.sql.Date value) throws SQLException
    {
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        
            case 2:        
            case 8:      
            case 12:  
            case 6:       
            case 11:      
            case 7:          
            case 10:          
            case 18: 
            case 19:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            // Binary and UUID columns are refused in their own group, with the same message as the
            // numeric ones.
            case 3:        
            case 14:
            case 15:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 4:          
            case 17:          
                // The concatenation calls toString, giving the same yyyy-mm-dd text as the wide
                // char case below.
                success = native_setCSChar( _table_data._table_info_ptr, col_num, "" + value );     
                break;

            case 16:   
                {
                    // Hours, minutes, seconds, nanos and both offset parts are all 0.
                    success = native_setCSTimestampWithZoneStruct( _table_data._table_info_ptr, col_num, value.getYear(), value.getMonth(), value.getDate(), 0, 0, 0, 0, 0, 0 );      
                }
                break;
            case 5:          
                success = native_setCSDateStruct( _table_data._table_info_ptr, col_num, value.getYear(), value.getMonth(), value.getDate() );      
                break;
            case 9: 
                // The time fields and nanos are 0, so the stored timestamp is midnight of the
                // given day.
                success = native_setCSTimestampStruct( _table_data._table_info_ptr, col_num, value.getYear(), value.getMonth(), value.getDate(), 0, 0, 0, 0 );      
                break;
            case 13:         
                success = native_setCSWChar( _table_data._table_info_ptr, col_num, value.toString() );    
                break;
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }


    /**
     * Times go straight to time columns. Timestamp, date and zone timestamp columns get a fixed
     * date part of year 0, month 0 and day 1 together with the time. Text columns get
     * java.sql.Time.toString text in hh:mm:ss form.
     */
    public void setTime( int parameterIndex, Time value) throws SQLException
    {
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        
            case 2:        
            case 8:      
            case 12:  
            case 11:      
            case 7:          
            case 18: 
            case 6:       
            case 19:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 4:          
            case 17:          
                success = native_setCSChar( _table_data._table_info_ptr, col_num, value.toString() );     
                break;
            case 3:        
            case 14:
            case 15:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 13:         
                success = native_setCSWChar( _table_data._table_info_ptr, col_num, value.toString() );    
                break;
            case 16:   
                {
                    // Nanos and both zone offset parts are passed as 0.
                    success = native_setCSTimestampWithZoneStruct( _table_data._table_info_ptr, col_num, 0, 0, 1, value.getHours(), value.getMinutes(), value.getSeconds(), 0, 0, 0 );      
                }
                break;
            case 9: 
            // A date column also goes through the timestamp struct setter here, not the date
            // setter, so it receives the fixed date part together with the time.
            case 5: 
                success = native_setCSTimestampStruct( _table_data._table_info_ptr, col_num, 0, 0, 1, value.getHours(), value.getMinutes(), value.getSeconds(), 0 );      
                break;
            case 10:          
                success = native_setCSTimeStruct( _table_data._table_info_ptr, col_num, value.getHours(), value.getMinutes(), value.getSeconds() );      
                break;
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Timestamps go to every date-like column, dropping what the target cannot hold. A date column
     * loses the time, and a time column loses the date and the nanos. Text columns get
     * Timestamp.toString text in yyyy-mm-dd hh:mm:ss.f form.
     */
    public void setTimestamp( int parameterIndex, Timestamp value) throws SQLException
    {
        if ( value == null )
        {
            setNull( parameterIndex, Types.NULL );
            return;
        }

        boolean success = false;

        synchronized ( _table_data._download_data )
        {
            if ( parameterIndex <= 0 || parameterIndex > _num_parameters )
                throw new SQLException( "Parameter index " + parameterIndex + " out of bounds." );

            if ( _col_was_set[ parameterIndex - 1 ] )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " can not be set twice." );
            }

            _col_was_set[ parameterIndex - 1 ] = true;

            int col_num = _col_mapper.getNativeColNum( parameterIndex );

            int cs_type = MLResultSetMetaData.native_getColumnCSType( _table_data._table_info_ptr, col_num );

            switch( cs_type )
            {
            case 1:        
            case 2:        
            case 8:      
            case 12:  
            case 11:      
            case 7:          
            case 18: 
            case 6:       
            case 19:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 3:        
            case 14:
            case 15:
                throw new SQLException( "Cast not supported for parameter " + parameterIndex + "." );
            case 4:          
            case 17:         
                success = native_setCSChar( _table_data._table_info_ptr, col_num, value.toString() );     
                break;
            case 13:         
                success = native_setCSWChar( _table_data._table_info_ptr, col_num, value.toString() );    
                break;
            case 5:          
                // Only year, month and day are passed, so the time of day and the nanos are
                // dropped.
                success = native_setCSDateStruct( _table_data._table_info_ptr, col_num, value.getYear(), value.getMonth(), value.getDate() );      
                break;
            case 16:   
                {
                    // TimestampWithTimeZone converts the Timestamp into a zone-aware value, and
                    // its fields feed the native setter as in setString.
                    TimestampWithTimeZone date_with_time_zone = TimestampWithTimeZone.toTimestampWithTimeZone( value );

                    success = native_setCSTimestampWithZoneStruct( _table_data._table_info_ptr, col_num, date_with_time_zone.getYear(), date_with_time_zone.getMonth(), date_with_time_zone.getDate(), date_with_time_zone.getHours(), date_with_time_zone.getMinutes(), date_with_time_zone.getSeconds(), date_with_time_zone.getNanos(), date_with_time_zone.getTimeZoneOffsetHours(), date_with_time_zone.getTimeZoneOffsetMinutes() );      
                }
                break;
            case 9: 
                success = native_setCSTimestampStruct( _table_data._table_info_ptr, col_num, value.getYear(), value.getMonth(), value.getDate(), value.getHours(), value.getMinutes(), value.getSeconds(), value.getNanos() );      
                break;
            case 10:          
                // Only hours, minutes and seconds are passed; the date and the nanos are dropped.
                success = native_setCSTimeStruct( _table_data._table_info_ptr, col_num, value.getHours(), value.getMinutes(), value.getSeconds() );      
                break;
            default:                       break;
            }

            if ( !success )
            {
                // clearn up pending row
                clearParameters();
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * The stream, object, LOB, URL, array and calendar setters all throw, so values must go
     * through the typed setters above.
     */
    public void setAsciiStream( int parameterIndex, InputStream value, int length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setAsciiStream( int parameterIndex, InputStream value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setAsciiStream( int parameterIndex, InputStream value, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setUnicodeStream( int parameterIndex, InputStream value, int length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setBinaryStream( int parameterIndex, InputStream value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setBinaryStream( int parameterIndex, InputStream value, int length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setBinaryStream( int parameterIndex, InputStream value, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    /**
     * Discards the pending row and opens an empty one with all flags cleared, and every setter's
     * failure path calls it before throwing. When it is called inside a setter's synchronized
     * block it re-enters the same monitor, which Java allows.
     */
    public void clearParameters() throws SQLException
    {
        synchronized ( _table_data._download_data )
        {
            native_cancelPendingRow( _table_data._table_info_ptr );
            clearWasSet();
            // The new row gets the same insert or delete flag that the constructor used.
            native_startPendingRow( _table_data._table_info_ptr, _statement_type == DELETE_PS );
        }
    }
    
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scale) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setObject(int parameterIndex, Object value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean execute() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void addBatch() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setRef(int parameterIndex, Ref value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setBlob(int parameterIndex, Blob value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setBlob(int parameterIndex, InputStream stream) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setBlob(int parameterIndex, InputStream stream, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setClob(int parameterIndex, Clob value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setArray(int parameterIndex, Array value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * No result set metadata is offered, but parameter metadata is available from
     * getParameterMetaData.
     */
    public ResultSetMetaData getMetaData() throws SQLException
    { return null; }

    public void setDate(int parameterIndex, java.sql.Date value, Calendar calendar) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setTime(int parameterIndex, Time value, Calendar calendar) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setTimestamp(int parameterIndex, Timestamp value, Calendar calendar) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    /**
     * typeName is ignored in the same way as sqlType.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    { setNull( parameterIndex, sqlType ); }

    public void setURL(int parameterIndex, URL value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * Wraps the same column metadata that executeUpdate uses for its nullability checks.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException
    { return new MLParameterMetaData( _meta_data ); }

    public void setRowId(int parameterIndex, RowId value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setNString(int parameterIndex, String value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setNClob(int parameterIndex, NClob value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    public boolean isPoolable() throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }
    
    public void setPoolable(boolean poolable)  throws SQLException
    { throw new SQLException("NOT SUPPORTED"); }

    /**
     * Nothing is wrapped, so unwrap throws for every interface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    { return false; }

    public <T> T unwrap( Class<T> iface) throws SQLException
    { throw new SQLException( "NOT SUPPORTED" ); }


    /**
     * Rejects any character other than '0' or '1', with the same out-of-range message that a
     * failed conversion produces.
     */
    private void checkBitStringFormat( int parameterIndex, String value ) throws SQLException
    {
        for ( int i = 0; i < value.length(); i++ )
        {
            if ( (value.charAt(i) != '0') && (value.charAt(i) != '1') )
            {
                throw new SQLException( "Parameter " + parameterIndex + " value is out of range for conversion." );
            }
        }
    }

    /**
     * Byte.SIZE / 8 is 1, so the result has 8 characters; the short, int and long forms give 16,
     * 32 and 64 characters.
     */
    private String convertToBitString( byte value )
    {
        return convertToBitString( value, Byte.SIZE / 8 );
    }

    private String convertToBitString( short value )
    {
        return convertToBitString( value, Short.SIZE / 8 );
    }

    private String convertToBitString( int value )
    {
        return convertToBitString( value, Integer.SIZE / 8 );
    }

    private String convertToBitString( long value )
    {
        return convertToBitString( value, Long.SIZE / 8 );
    }

    /**
     * Splits value into size bytes, most significant first: byte i takes bits 8i..8i+7 and is
     * stored at b[size - i - 1]. Example: value 258 with size 4 gives {0, 0, 1, 2}. A negative
     * byte, short or int is sign-extended to long, but only its low size bytes are read, so the
     * two's complement pattern of the original width is kept.
     */
    private String convertToBitString( long value, int size )
    {
        byte b[] = new byte[ size ];

        for ( int i = 0, offset = 0; i < size ; ++i ) 
        {
            // Masks the byte at offset with 0xFFL and shifts it down unsigned, and the cast keeps
            // those low 8 bits.
            b[ size - i - 1] = (byte)((value & (0xFFL << offset)) >>> offset);
            offset += 8;
        }

        return convertToBitString( b );
    }

    /**
     * Emits 8 characters per byte, most significant bit first: {(byte)0xA0} gives "10100000". b
     * holds the sign-extended byte, but only bit positions 7 down to 0 are read, so the extension
     * never shows.
     */
    private String convertToBitString( byte value[] )
    {
        char [] bits = new char[ value.length * 8 ];

        for ( int i = 0; i < bits.length; ++i )
        {
            int b = value[ i / 8 ];
            // j counts down from 7 to 0 within each byte, so bits[8k] is the top bit of byte k.
            int j = 8 - (i % 8) - 1;
            bits[ i ] = (b >> j & 1) == 0 ? '0' : '1';
        }

        return new String( bits );
    }
}
