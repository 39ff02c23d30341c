/*
 * Exposes rows held in native memory through the java.sql.ResultSet contract, via UpdateResultSet,
 * reading one row at a time through static native calls. next frees the previous native row and
 * fetches the next one; close frees the current row and then the whole row set; resetData closes,
 * releases the meta data and detaches from the owning table data. Each typed getter locks the
 * table's _uploaded_tran, checks for a current row and a valid 1-based index, maps the index to a
 * native column, records wasNull, and then switches on the column's native type code to convert
 * the value. The row version picked by setNewRowValues or setOldRowValues applies to every later
 * read until it is changed again. Positioning, streams, updates and most optional features throw
 * SQLException.
 */
package welredex.ml.script;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Forward-only result set over uploaded rows held on the native side.
 * Update, stream and positioning methods are not supported.
 */
public class MLResultSet implements UpdateResultSet {
	
	/**
	 * Public codes for kinds of result set; the constructor stores whatever rs_type it is given
	 * without checking it against these.
	 */
	public static final int DELETE_RS		= 1;
	public static final int INSERT_RS		= 2;
	public static final int UPDATE_RS		= 3;

	/**
	 * Row-version selectors passed as the row_version argument of every native reader;
	 * setNewRowValues and setOldRowValues switch between them.
	 */
	final static int NEW_ROW = 0;
	final static int OLD_ROW = 1;
	
	// the table that owns the result set
	MLUploadedTableData _table_data;
	
	// what kind of result set
	int _rs_type;
	/**
	 * Upper bound for the 1-based column index checks in every getter; it is 0 when the meta data
	 * could not report a count, and then every index is rejected.
	 */
	int _num_columns;
	
	/**
	 * Supplies each column's native type code and the name-to-index lookups; resetData sets it to
	 * null.
	 */
	MLResultSetMetaData _meta_data;
	/**
	 * Maps a 1-based JDBC column index to the native column number that the native readers expect.
	 */
	ColumnMapper		_col_mapper;
	
	// pointer to the C-side data set.
	long		_row_set;
	/**
	 * Holds NEW_ROW or OLD_ROW; next does not reset it, so a choice made on one row carries over
	 * to the rows that follow.
	 */
	int			_row_version;
	/**
	 * Handle of the row fetched by the latest next; 0 means there is no current row: before the
	 * first next, after the last row, or after close.
	 */
	long 		_cur_row;
	
	// was null?
	boolean		_was_null;
	
	/**
	 * Takes ownership of the native row_set handle, which close later frees; no row is current
	 * until next is called, and reads start from the new-row version.
	 */
	public MLResultSet(MLUploadedTableData table_data,
					   int  			   rs_type,
					   MLResultSetMetaData meta_data,
					   long 			   row_set) {
		_table_data = table_data;
		_rs_type	= rs_type;
		// A failing getColumnCount is printed and leaves the count at 0, so the constructor does
		// not throw, but every later column access fails with "Column index out of bounds.".
		try {
			_num_columns = meta_data.getColumnCount();
		} catch(Exception e) {
			e.printStackTrace();
			_num_columns = 0;
		}
		_meta_data   = meta_data;
		_col_mapper	 = meta_data.getColMapper();
		
		// pointer to the C-side data set.
		_row_set = row_set;
		_row_version = NEW_ROW;
		_cur_row 	 = 0;
		
		_was_null = false;
		
	}
	
	/**
	 * Detaches this result set from its table; any failure from close is printed and not rethrown,
	 * so the reset always goes on to release the meta data.
	 */
	public void resetData() {
		// Locks the same monitor as next, close and every getter, so native rows are not freed
		// while another thread is in the middle of a read.
		synchronized (_table_data._uploaded_tran) {
			if (_row_set != 0) {
				try {
					// close locks the same monitor again; Java monitors are reentrant, so this
					// nested lock succeeds.
					close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The meta data is reset while the lock is still held and then dropped, so getMetaData
			// returns null from here on.
			_meta_data.resetData();
			_meta_data = null;
		}
		// Cleared last and outside the lock, because the synchronized block above locks on a field
		// that is reached through _table_data.
		_table_data	=null;
	}
	
	/**
	 * Closed means detached by resetData; close alone frees the native rows but keeps _table_data,
	 * so this still returns false after close.
	 */
	public boolean isClosed() throws SQLException {
		return _table_data == null;
	}

	public int getHoldability() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Static native bridge; every call passes the owning table's _table_info_ptr, and the row
	 * readers also take the current row handle, the row version and a native column number from
	 * _col_mapper.
	 */
	static native void native_freeRow(long table_info_ptr, long row_set, long cur_row);
	/**
	 * Returns the next row's handle, or 0 when no rows remain.
	 */
	static native long native_nextRow(long table_info_ptr, long row_set);
	/**
	 * The scalar readers return Java primitives; each getter first rules out null through
	 * native_isNull, so a returned 0 is a stored zero.
	 */
	static native double native_getCSDouble(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native long native_getCSBigint(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native byte[] native_getCSBinary(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native String native_getCSChar(long table_info_ptr, long cur_row, int row_version, int col_num);
	/**
	 * Date, time and timestamp readers return ready java.sql objects, which the getters either
	 * pass through or reduce to fewer fields.
	 */
	static native Date native_getCSDateStruct(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native int native_getCSInteger(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native float native_getCSReal(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native short native_getCSSmallint(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native Timestamp native_getCSTimestampStruct(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native Timestamp native_getCSTimestampWithZoneStruct(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native Time native_getCSTimeStruct(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native long native_getCSUInteger(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native int native_getCSUSmallint(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native long native_getCSUBigInteger(long table_info_ptr, long cur_row, int row_version, int col_num);
	static native String native_getCSWChar(long table_info_ptr, long cur_row, int row_version, int col_num);
	/**
	 * Checked before any typed read, so a null column never reaches the typed readers.
	 */
	static native boolean native_isNull(long table_info_ptr, long cur_row, int row_version, int col_num);
	/**
	 * UUID helpers used by the UUID branches: string to binary, binary to string, and a byte swap
	 * applied to binary UUIDs before they are converted or returned.
	 */
	static native byte[] native_StrUUIDToBinUUID(long table_info_ptr, String str_uuid);
	static native String native_BinUUIDToStrUUID(long table_info_ptr, byte[] bin_uuid);
	static native void native_SwapBinUUIDBytes(long table_info_ptr, byte[] bin_uuid);
	
	/**
	 * Leaves a UUID string that already contains a '-' unchanged; a string with no '-' is rebuilt
	 * by converting it to binary and back, and a failed conversion to binary gives null. str_uuid
	 * must not be null, because indexOf is called on it first.
	 */
	private String fixStrUUID(long table_info_ptr, String str_uuid) {
		String ret_str = str_uuid;
		if(str_uuid.indexOf('-') == -1) {
			// UUID without dashes: normalize it through its binary form
			byte[] bin_uuid = native_StrUUIDToBinUUID(table_info_ptr, str_uuid);
			if(bin_uuid != null) 
				ret_str = native_BinUUIDToStrUUID(table_info_ptr, bin_uuid);
			else
				ret_str = null;
		}
		return ret_str;
	}
	
	/**
	 * Makes later getters read the new version of each row; the constructor also starts in this
	 * state.
	 */
	@Override
	public void setNewRowValues() {
		_row_version = NEW_ROW;
	}

	/**
	 * Makes later getters read the old version of each row until setNewRowValues is called.
	 */
	@Override
	public void setOldRowValues() {
		_row_version = OLD_ROW;
	}
	
	/**
	 * Frees the row handle left by the previous call before asking for the next, so at most one
	 * native row is held at a time; the first call finds _cur_row at 0 and frees nothing. Once the
	 * native side reports 0, this returns false and every getter throws "not on a row.".
	 */
	@Override
	public boolean next() throws SQLException {
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row != 0) {
				native_freeRow(_table_data._table_info_ptr, _row_set, _cur_row);
				_cur_row = 0;
			}
			_cur_row = native_nextRow(_table_data._table_info_ptr, _row_set);
			return _cur_row != 0;
		}
	}

	/**
	 * Frees the current row before the row set that contains it, and zeroes both handles so that a
	 * second close makes no native calls.
	 */
	@Override
	public void close() throws SQLException {
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row != 0) {
				native_freeRow(_table_data._table_info_ptr, _row_set, _cur_row);
			}
			_cur_row = 0;
			// Rows are freed through this class's native call and the set through
			// MLUploadedTableData's; both are keyed by the table's _table_info_ptr.
			if (_row_set != 0) {
				MLUploadedTableData.native_freeRowSet(_table_data._table_info_ptr, _row_set);
			}
			_row_set = 0;
		}
	}

	/**
	 * Reports the null check of the latest getter call that got past its row and index checks; a
	 * getter that throws before that point leaves the previous answer in place.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return _was_null;
	}

	/**
	 * Uses the same conversions as getString; there is no separate national-character path.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	/**
	 * Converts any column to text by its native type code: numbers through the toString of the
	 * Java type read, dates and times through their toString, text as read, and binary as a String
	 * built with the platform default charset. A type code with no branch leaves the result null
	 * while wasNull reports false.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		String ret_str = null;
		synchronized (_table_data._uploaded_tran) {
			// The row and the index are checked first, inside the lock, so an exhausted result set
			// and an index such as 0 or _num_columns + 1 are both rejected before any native call.
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			// JDBC indexes are 1-based and need not match the native column order, so every native
			// call below uses the mapped number.
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			// The type code is fetched from the meta data on each call, not cached, and it selects
			// one native reader below.
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			// Whole numbers and floating values are formatted by the matching wrapper's toString;
			// for example, a double 1.0 gives "1.0" and 1e21 gives "1.0E21".
			case 1:
				ret_str = Double.toString(native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 2:
				ret_str = Long.toString(native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			// Bytes from the binary reader are decoded with the platform default charset, so
			// non-ASCII bytes may read differently on JVMs with different settings.
			case 3: {
				byte[] bytes = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_str = new String(bytes);
				break;
			}
			// Codes 4 and 17 share the narrow character reader.
			case 4:
			case 17:
				ret_str = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			// Date, timestamp and time objects print in their java.sql toString forms: yyyy-mm-dd,
			// yyyy-mm-dd hh:mm:ss.f and hh:mm:ss.
			case 5:
				ret_str = native_getCSDateStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum).toString();
				break;
			case 6:
				ret_str = Integer.toString(native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 7:
				ret_str = Float.toString(native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 8:
				ret_str = Short.toString(native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 9:
				ret_str = native_getCSTimestampStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum).toString();
				break;
			case 10:
				ret_str = native_getCSTimeStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum).toString();
				break;
			// The unsigned readers return a type one size wider than the signed ones, so values
			// above the signed maximum print correctly; for example, an unsigned small value of
			// 65535 prints as "65535".
			case 11:
				ret_str = Long.toString(native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 12:
				ret_str = Integer.toString(native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 13:
				ret_str = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			// The binary UUID is byte-swapped in place, since the swap call returns nothing, and
			// is then formatted as a string.
			case 14: {
				byte[] bytes = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				native_SwapBinUUIDBytes(_table_data._table_info_ptr, bytes);
				ret_str = native_BinUUIDToStrUUID(_table_data._table_info_ptr, bytes);
				break;
			}
			// The stored UUID text goes through the dash-checking helper, so text without dashes
			// is rebuilt, or becomes null if it can't be converted to binary.
			case 15: {
				String uuid = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_str = fixStrUUID(_table_data._table_info_ptr, uuid);
				break;
			}
			case 16:
				ret_str = native_getCSTimestampWithZoneStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum).toString();
				break;
			// The unsigned 64-bit reader returns a Java long; Long.toUnsignedString restores the
			// full range, so a raw -1 gives "18446744073709551615".
			case 18:
				ret_str = Long.toUnsignedString(native_getCSUBigInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			}
		}
		return ret_str;
	}

	/**
	 * Numeric reads are true when non-zero and binary is true when it holds at least one byte;
	 * text is false only for the exact spellings false, False and FALSE. A null column returns
	 * false with wasNull set, and a type code with no branch returns false.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		boolean ret_bool = false;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return false;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			// A double of 0.0 or -0.0 compares equal to 0, so both give false; NaN gives true.
			case 1:
				ret_bool = native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 2:
				ret_bool = native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 3:
				ret_bool = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum).length != 0;
				break;
			// Only three exact spellings count as false; "fAlse", " false", "0", "no" and an empty
			// string all give true.
			case 4: {
				String temp = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_bool = !(temp.equals("false") || temp.equals("False") || temp.equals("FALSE"));
				break;
			}
			// The branches for codes 5, 9, 10, 16 and 17 answer true without calling any reader.
			case 5:
				ret_bool = true;
				break;
			case 6:
				ret_bool = native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 7:
				ret_bool = native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 8:
				ret_bool = native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 9:
				ret_bool = true;
				break;
			case 10:
				ret_bool = true;
				break;
			case 11:
				ret_bool = native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 12:
				ret_bool = native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			case 13: {
				String temp = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_bool = !(temp.equals("false") || temp.equals("False") || temp.equals("FALSE"));
				break;
			}
			// Neither UUID code can be read as a boolean.
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16:
			case 17:
				ret_bool = true;
				break;
			case 18:
				ret_bool = native_getCSUBigInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum) != 0;
				break;
			}
		}
		return ret_bool;
	}

	/**
	 * Narrows getInt's result with a plain cast, so out-of-range values wrap: 300 becomes 44.
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return (byte) getInt(columnIndex);
	}

	/**
	 * Narrows with a plain cast, so 70000 becomes 4464.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException {
		return (short) getInt(columnIndex);
	}

	/**
	 * Every whole-number getter goes through getLong; this cast keeps the low 32 bits, so an
	 * unsigned value of 4294967295 comes back as -1.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException {
		return (int) getLong(columnIndex);
	}

	/**
	 * Reads the column with the reader for its native type and widens the value to long; text is
	 * parsed with Long.parseLong. Codes 3, 5, 9, 10 and 14 through 17 throw "Cast not supported.",
	 * and a null column returns 0 with wasNull set.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException {
		long ret_val = 0;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return 0;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				// The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3. A double outside
				// the long range saturates at Long.MAX_VALUE or Long.MIN_VALUE, and NaN gives 0.
				ret_val = (long) native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 2:
				ret_val = native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);	
				break;
			case 3:
				throw new SQLException("Cast not supported.");
			// Text must hold a plain whole number with an optional sign: "+42" parses, while
			// "42.0" or " 7" throw the unchecked NumberFormatException instead of SQLException.
			case 4:
				ret_val = Long.parseLong(native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 5:
				throw new SQLException("Cast not supported.");
			case 6:
				ret_val = native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 7:
				ret_val = (long) native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 8:
				ret_val = native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 9:
				throw new SQLException("Cast not supported.");
			case 10:
				throw new SQLException("Cast not supported.");
			// The unsigned 32-bit reader already returns a long, so its full range fits here
			// without wrapping.
			case 11:
				ret_val = native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 12:
				ret_val = native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 13:
				ret_val = Long.parseLong(native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16:
			case 17:
				throw new SQLException("Cast not supported.");
			// The unsigned 64-bit value is returned as raw bits, so values above Long.MAX_VALUE
			// come out negative; getBigDecimal and getString give the unsigned value.
			case 18:
				ret_val = native_getCSUBigInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			}
		}
		return ret_val;
	}

	/**
	 * Casts getDouble's result, so digits beyond float's roughly seven significant digits are
	 * rounded away.
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return (float) getDouble(columnIndex);
	}

	/**
	 * Widens whole-number reads to double and parses text with Double.parseDouble, whose unchecked
	 * NumberFormatException passes through unchanged. Large longs lose precision: a stored
	 * 9007199254740993 reads back as 9007199254740992.0.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException {
		double dbl_val = 0.0;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return 0.0;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				dbl_val = native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 2:
				dbl_val = native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 3:
				throw new SQLException("Cast not supported.");
			case 4:
				dbl_val = Double.parseDouble(native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 5:
				throw new SQLException("Cast not supported.");
			case 6:
				dbl_val = native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 7:
				dbl_val = native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 8:
				dbl_val = native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 9:
				throw new SQLException("Cast not supported.");
			case 10:
				throw new SQLException("Cast not supported.");
			case 11:
				dbl_val = native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 12:
				dbl_val = native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 13:
				dbl_val = Double.parseDouble(native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16:
			case 17:
				throw new SQLException("Cast not supported.");
			// Formats the unsigned value and parses it back, so the result is positive: a raw -1
			// becomes 1.8446744073709552E19.
			case 18:
				dbl_val = Double.parseDouble(Long.toUnsignedString(native_getCSUBigInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum)));
				break;
			}
		}
		return dbl_val;
	}

	/**
	 * The scale argument is not applied; the result keeps whatever scale getBigDecimal(int)
	 * produces.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return getBigDecimal(columnIndex);
	}

	/**
	 * Returns native binary as read and text through String.getBytes in the platform default
	 * charset; binary UUIDs are byte-swapped in place, and text UUIDs are converted to binary by
	 * the native helper. Every other code throws "Cast not supported.".
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		byte[] ret_bytes = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				throw new SQLException("Cast not supported.");
			case 2:
				throw new SQLException("Cast not supported.");
			case 3:
				ret_bytes = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 4:
				ret_bytes = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum).getBytes();
				break;
			case 5:
				throw new SQLException("Cast not supported.");
			case 6:
				throw new SQLException("Cast not supported.");
			case 7:
				throw new SQLException("Cast not supported.");
			case 8:
				throw new SQLException("Cast not supported.");
			case 9:
				throw new SQLException("Cast not supported.");
			case 10:
				throw new SQLException("Cast not supported.");
			case 11:
				throw new SQLException("Cast not supported.");
			case 12:
				throw new SQLException("Cast not supported.");
			case 13:
				ret_bytes = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum).getBytes();
				break;
			case 14:
				ret_bytes = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				if(ret_bytes != null)
					native_SwapBinUUIDBytes(_table_data._table_info_ptr, ret_bytes);
				break;
			case 15: {
				String uuid = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				if(uuid != null)
					ret_bytes = native_StrUUIDToBinUUID(_table_data._table_info_ptr, uuid);
				else
					ret_bytes = null;
				break;
			}
			case 16:
			case 17:
				throw new SQLException("Cast not supported.");
			case 18:
				throw new SQLException("Cast not supported.");
			}
		}
		return ret_bytes;
	}

	/**
	 * Text is split by TimestampWithTimeZone.getDatePart and parsed with Date.valueOf; any failure
	 * in either step is rethrown as SQLException carrying the original exception's text. Timestamp
	 * values keep only their year, month and day, because the deprecated getters and the Date
	 * constructor both count years from 1900 and months from 0, so those fields pass through
	 * unchanged.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException {
		Date ret_date = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				throw new SQLException("Cast not supported.");
			case 2:
				throw new SQLException("Cast not supported.");
			case 3:
				throw new SQLException("Cast not supported.");
			// Both character readers share this parsing path: codes 4 and 17 use the narrow
			// reader, and code 13 uses the wide one.
			case 4:
			case 17: {
				String str = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					String date_part = TimestampWithTimeZone.getDatePart(str);
					ret_date = Date.valueOf(date_part);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			case 5:
				ret_date = native_getCSDateStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 6:
				throw new SQLException("Cast not supported.");
			case 7:
				throw new SQLException("Cast not supported.");
			case 8:
				throw new SQLException("Cast not supported.");
			case 9: {
				Timestamp time = native_getCSTimestampStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_date = new Date(time.getYear(), time.getMonth(), time.getDate());
				break;
			}
			case 10:
				throw new SQLException("Cast not supported.");
			case 11:
				throw new SQLException("Cast not supported.");
			case 12:
				throw new SQLException("Cast not supported.");
			case 13: {
				String str = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					String date_part = TimestampWithTimeZone.getDatePart(str);
					ret_date = Date.valueOf(date_part);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			// Zoned timestamps are reduced the same way, through the deprecated field getters,
			// which work in the JVM default time zone.
			case 16: {
				Timestamp time = native_getCSTimestampWithZoneStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_date = new Date(time.getYear(), time.getMonth(), time.getDate());
				break;
			}
			case 18:
				throw new SQLException("Cast not supported.");
			}
		}
		return ret_date;
	}

	/**
	 * Text goes through TimestampWithTimeZone.getTimePart and Time.valueOf, which expects
	 * hh:mm:ss, and failures are rethrown as SQLException. Timestamp values keep only hours,
	 * minutes and seconds, so fractional seconds are dropped: 10:20:30.5 becomes 10:20:30.
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException {
		Time ret_time = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				throw new SQLException("Cast not supported.");
			case 2:
				throw new SQLException("Cast not supported.");
			case 3:
				throw new SQLException("Cast not supported.");
			case 4:
			case 17: {
				String str = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					String time_part = TimestampWithTimeZone.getTimePart(str);
					ret_time = Time.valueOf(time_part);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			case 5:
				throw new SQLException("Cast not supported.");
			case 6:
				throw new SQLException("Cast not supported.");
			case 7:
				throw new SQLException("Cast not supported.");
			case 8:
				throw new SQLException("Cast not supported.");
			case 9: {
				Timestamp time = native_getCSTimestampStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_time = new Time(time.getHours(), time.getMinutes(), time.getSeconds());
				break;
			}
			case 10:
				ret_time = native_getCSTimeStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 11:
				throw new SQLException("Cast not supported.");
			case 12:
				throw new SQLException("Cast not supported.");
			case 13: {
				String str = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					String time_part = TimestampWithTimeZone.getTimePart(str);
					ret_time = Time.valueOf(time_part);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16: {
				Timestamp time = native_getCSTimestampWithZoneStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_time = new Time(time.getHours(), time.getMinutes(), time.getSeconds());
				break;
			}
			case 18:
				throw new SQLException("Cast not supported.");
			}
		}
		return ret_time;
	}

	/**
	 * Text is parsed whole by TimestampWithTimeZone.valueOf, with failures rethrown as
	 * SQLException; stored timestamps, zoned or not, pass through unchanged, and dates and times
	 * are widened below.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Timestamp ret_timestamp = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				throw new SQLException("Cast not supported.");
			case 2:
				throw new SQLException("Cast not supported.");
			case 3:
				throw new SQLException("Cast not supported.");
			case 4:
			case 17: {
				String str = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					ret_timestamp = TimestampWithTimeZone.valueOf(str);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			// A date becomes a timestamp at 00:00:00.0 of the same day, built from deprecated
			// fields that count years from 1900 and months from 0.
			case 5:
				Date d = native_getCSDateStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_timestamp = new Timestamp(d.getYear(), d.getMonth(), d.getDate(), 0, 0, 0, 0);
				break;
			case 6:
				throw new SQLException("Cast not supported.");
			case 7:
				throw new SQLException("Cast not supported.");
			case 8:
				throw new SQLException("Cast not supported.");
			case 9:
				ret_timestamp = native_getCSTimestampStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			// Only hours, minutes and seconds carry over from the time; nanos are 0, and the day
			// comes from the zero year, month and day arguments.
			case 10:
				Time t = native_getCSTimeStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				ret_timestamp = new Timestamp(0, 0, 0, t.getHours(), t.getMinutes(), t.getSeconds(), 0);
				break;
			case 11:
				throw new SQLException("Cast not supported.");
			case 12:
				throw new SQLException("Cast not supported.");
			case 13: {
				String str = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				try {
					ret_timestamp = TimestampWithTimeZone.valueOf(str);
				} catch (Exception e) {
					throw new SQLException(e.toString());
				}
				break;
			}
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16:
				ret_timestamp = native_getCSTimestampWithZoneStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 18:
				throw new SQLException("Cast not supported.");
			}
		}
		return ret_timestamp;
	}

	/**
	 * None of the stream forms are offered; column data is read only through the typed getters.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public String getNString(String columnName) throws SQLException {
		return getString(columnName);
	}

	/**
	 * Each name-based getter resolves the name through the meta data and then runs the index-based
	 * version, so the same row, bounds and null rules apply; a name that maps outside
	 * 1.._num_columns ends in "Column index out of bounds.".
	 */
	@Override
	public String getString(String columnName) throws SQLException {
		return getString(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		return getByte(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		return getShort(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		return getInt(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		return getLong(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		return getFloat(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		return getDouble(_meta_data.getColumnNumber(columnName));
	}

	@SuppressWarnings("deprecation")
	@Override
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		return getDate(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		return getTime(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(_meta_data.getColumnNumber(columnName));
	}

	/**
	 * The stream forms by name throw just as the index forms do.
	 */
	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@SuppressWarnings("deprecation")
	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * A no-op that never throws, unlike getWarnings above.
	 */
	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public String getCursorName() throws SQLException {
		// we do not support cursor names
		return null;
	}

	/**
	 * Returns the meta data object this result set uses, or null after resetData.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return _meta_data;
	}

	/**
	 * Returns the value as boxed from the native reader: Double, Long, byte[], String, Date,
	 * Integer, Float, Short, Timestamp or Time, with the unsigned readers boxed one size wider.
	 * Both UUID codes come back as strings, and a type code with no branch gives null while
	 * wasNull reports false.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		Object val = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				val = native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 2:
				val = native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 3:
				val = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 4:
			case 17:
				val = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 5:
				val = native_getCSDateStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 6:
				val = native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 7:
				val = native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 8:
				val = native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 9:
				val = native_getCSTimestampStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 10:
				val = native_getCSTimeStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 11:
				val = native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 12:
				val = native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 13:
				val = native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			case 14:
				// binary UUIDs are returned in their string form
				byte[] uuid_bytes = native_getCSBinary(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				if(uuid_bytes != null) {
					native_SwapBinUUIDBytes(_table_data._table_info_ptr, uuid_bytes);
					val = native_BinUUIDToStrUUID(_table_data._table_info_ptr, uuid_bytes);
				} else
					val = null;
				break;
			case 15: {
				// for UUIDs
				String uuid_str = native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				if(uuid_str != null)
					val = fixStrUUID(_table_data._table_info_ptr, uuid_str);
				else
					val = null;
				break;
			}
			case 16:
				val = native_getCSTimestampWithZoneStruct(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				break;
			// getBigDecimal locks the same _uploaded_tran monitor again, and the nested lock
			// succeeds because Java monitors are reentrant; it also repeats the row, index and
			// null checks.
			case 18:
				// for UNSIGNED BIGINT we return a BigDecimal
				val = getBigDecimal(columnIndex);
				break;
			}
		}
		return val;
	}
	
	/**
	 * Typed and type-mapped getObject are not offered; the name-based forms below resolve the
	 * index and then reach these same throwing methods.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> typeMap) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Resolves the name through the meta data, just as the other name-based getters do.
	 */
	@Override
	public Object getObject(String columnName) throws SQLException {
		return getObject(_meta_data.getColumnNumber(columnName));
	}

	@Override
	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName), type);
	}

	@Override
	public Object getObject(String columnName, Map<String, Class<?>> typeMap) throws SQLException {
		return getObject(findColumn(columnName), typeMap);
	}

	/**
	 * Delegates to the meta data lookup; the getters pass its result straight to their bounds
	 * check.
	 */
	@Override
	public int findColumn(String columnName) throws SQLException {
		return _meta_data.getColumnNumber(columnName);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Reader getNCharacterStream(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Builds the decimal from the native reader for the column's type. A double or float goes
	 * through BigDecimal(double), which keeps the exact binary value; for example, 0.5 gives 0.5.
	 * Codes 3, 5, 9, 10 and 14 through 17 throw "Cast not supported.".
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		BigDecimal ret_bigdecimal = null;
		synchronized (_table_data._uploaded_tran) {
			if (_cur_row == 0) 
				throw new SQLException("not on a row.");
			if (columnIndex <= 0 || columnIndex > _num_columns)
				throw new SQLException("Column index out of bounds.");
			int colnum = _col_mapper.getNativeColNum(columnIndex);
			if (native_isNull(_table_data._table_info_ptr, _cur_row, _row_version, colnum)) {
				_was_null = true;
				return null;
			}
			_was_null = false;
			int c_sql_type = _meta_data.native_getColumnCSType(_table_data._table_info_ptr, colnum);
			switch (c_sql_type) {
			case 1:
				ret_bigdecimal = new BigDecimal(native_getCSDouble(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 2:
				ret_bigdecimal = new BigDecimal(native_getCSBigint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 3:
				throw new SQLException("Cast not supported.");
			case 4:
				// Text parses with BigDecimal(String), which accepts forms such as "1.50" and
				// "1E3" and keeps their scale, so "1.50" gives scale 2; text such as "abc" throws
				// the unchecked NumberFormatException.
				ret_bigdecimal = new BigDecimal(native_getCSChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 5:
				throw new SQLException("Cast not supported.");
			case 6:
				ret_bigdecimal = new BigDecimal(native_getCSInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 7:
				ret_bigdecimal = new BigDecimal(native_getCSReal(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 8:
				ret_bigdecimal = new BigDecimal(native_getCSSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 9:
				throw new SQLException("Cast not supported.");
			case 10:
				throw new SQLException("Cast not supported.");
			case 11:
				// The unsigned 32-bit and 16-bit readers return long and int, so their full
				// unsigned ranges reach BigDecimal intact.
				ret_bigdecimal = new BigDecimal(native_getCSUInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 12:
				ret_bigdecimal = new BigDecimal(native_getCSUSmallint(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 13:
				ret_bigdecimal = new BigDecimal(native_getCSWChar(_table_data._table_info_ptr, _cur_row, _row_version, colnum));
				break;
			case 14:
				throw new SQLException("Cast not supported.");
			case 15:
				throw new SQLException("Cast not supported.");
			case 16:
			case 17:
				throw new SQLException("Cast not supported.");
			case 18:
				// Worked case: a raw -1 masks to 9223372036854775807, and adding Long.MAX_VALUE +
				// 1 (9223372036854775808) gives 18446744073709551615, the unsigned reading of the
				// same 64 bits.
				long ret_long = native_getCSUBigInteger(_table_data._table_info_ptr, _cur_row, _row_version, colnum);
				// unsigned values above Long.MAX_VALUE arrive as negative longs
				if(ret_long < 0)
                    ret_bigdecimal = new BigDecimal(ret_long & 0x7FFFFFFFFFFFFFFFL).add(new BigDecimal(Long.MAX_VALUE).add(BigDecimal.ONE));
				else
					ret_bigdecimal = new BigDecimal(ret_long);
				break;
			}
		}
		return ret_bigdecimal;
	}
	
	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(_meta_data.getColumnNumber(columnName));
	}

	/**
	 * None of the position queries or moves are offered; the cursor moves only through next.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean isFirst() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean isLast() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void beforeFirst() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void afterLast() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean first() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean last() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public int getRow() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean previous() throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Only forward fetching exists, so changing the direction throws even for FETCH_FORWARD, while
	 * getFetchDirection reports that constant.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Foward Only Cursor
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public int getFetchDirection() throws SQLException {
	   return ResultSet.FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// Forward Only Cursor
		throw new SQLException("NOT SUPPORTED");
		
	}

	/**
	 * Reports 1, which matches next holding only one native row at a time.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		// Forward Only Cursor
		return 1;
	}

	/**
	 * Forward-only and read-only are reported as fixed values, in line with the positioning and
	 * update methods throwing.
	 */
	@Override
	public int getType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;	
	}

	@Override
	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Row change status, update, insert and delete operations all throw; this result set only
	 * reads the native rows.
	 */
	@Override
	public boolean rowUpdated() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean rowInserted() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNString(String columnName, String nString) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader reader) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNCharacterStream(String columnName, Reader reader, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateObject(String columnName, Object x, int scaleOrLength) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void insertRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void updateRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void refreshRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
		
	}

	/**
	 * No owning Statement is kept in any field, so this throws instead of returning null.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Reference, LOB, array, XML and URL column access are not offered, in both the index and the
	 * name forms.
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Ref getRef(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public RowId getRowId(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public SQLXML getSQLXML(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Blob getBlob(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Clob getClob(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public NClob getNClob(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Array getArray(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * The Calendar-taking date and time getters throw rather than falling back to the forms
	 * without a calendar.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public URL getURL(String columnName) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * All remaining update methods throw, matching the read-only concurrency reported above.
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateRowId(String columnName, RowId x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(String columnName, InputStream inputStream) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(String columnName, Reader reader) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateClob(String columnName, Reader reader, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(String columnName, Reader reader) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(String columnName, Reader reader, long length) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(String columnName, NClob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

	/**
	 * Reports that nothing can be unwrapped; unwrap below throws for every interface, including
	 * this class's own.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("NOT SUPPORTED");
	}

}
