/*
 * Builds the Java view of one uploaded transaction from native table pointers: for each table it
 * creates result-set metadata and an MLUploadedTableData built on it, all sharing one native
 * support handle. resetData releases the tables and then that handle; the getters and resetData
 * lock this object, which the table objects also lock on.
 */
package welredex.ml.script;

public class MLUploadData implements UploadData {
	
	/**
	 * Taken from the eset pointer in the constructor and handed back in resetData or on a failed
	 * construction; zero means none is held.
	 */
	public long _jsupport;
	int _num_tables;
	MLResultSetMetaData[] _table_meta_data_array;
	MLUploadedTableData[] _table_data_array;

	public MLUploadData(int num_tables, long table_ptr, long eset_ptr){
		_num_tables = num_tables;
		_table_meta_data_array = new MLResultSetMetaData[_num_tables];
		_table_data_array = new MLUploadedTableData[_num_tables];

		try{
			_jsupport = MLDownloadData.native_getJsupport(eset_ptr);
			if (_jsupport == 0){
				// A zero handle is routed into the catch below, so every construction failure ends
				// as the same FatalException.
				throw new Exception("");
			}
			MLDownloadData.native_setJsupportInTableStructs(_jsupport, num_tables, table_ptr);
			for(int i = 0; i < _num_tables; ++i)
			{
				long tableInfoPtr;
				int numColumns;
				MLNullColumnMapper nullColumnMapper;
				
				tableInfoPtr = MLDownloadData.native_getTableInfoPtrAtIndex(table_ptr,i);
				numColumns = MLDownloadData.native_getNumColumns(tableInfoPtr);
				nullColumnMapper = new MLNullColumnMapper(numColumns);

				// MetaData first, then the table data built on it
				_table_meta_data_array[i] = new MLResultSetMetaData(this, nullColumnMapper, tableInfoPtr);
				// The table data takes the metadata object just built, so the metadata must be
				// created first.
				_table_data_array[i] = new MLUploadedTableData(this, _table_meta_data_array[i], tableInfoPtr);
			}
		}
		catch (Exception e){
			// Returns the support handle when construction fails after it was acquired; tables
			// built so far are not reset.
			if (_jsupport != 0){
				MLDownloadData.native_giveJsupport(_jsupport);
			}
			String[] args = new String[1];
			args[0] = e.toString();
			throw new FatalException("Unable to allocate uploaded transaction.", -10222, args);
		}
		return;
	}
	
	/**
	 * Resets every table's data, then its metadata, and gives the support handle back last.
	 * Afterwards the arrays are null, so getUploadedTables returns null.
	 */
	public void resetData() throws Throwable {
		synchronized(this){
			for (int i = 0; i < _num_tables; i++){
				_table_data_array[i].resetData();
				_table_meta_data_array[i].resetData();
			}
			_table_data_array = null;
			_table_meta_data_array = null;
			MLDownloadData.native_giveJsupport(_jsupport);
			_jsupport = 0;
		}
	}

	@Override
	public UploadedTableData[] getUploadedTables() {
		UploadedTableData []ret_array;

		ret_array = null;
		synchronized(this){
			ret_array = _table_data_array;
		}

		return ret_array;
	}
	@Override
	public UploadedTableData getUploadedTableByName(String a_table_name) {
		UploadedTableData ret_data;

		synchronized(this){
			ret_data = null;
			try{
				for (int i = 0; i < _num_tables; i++){
					// Column 1's table name identifies the table. After resetData the null arrays
					// make this throw, which the catch turns into null.
					if (a_table_name.equals(_table_meta_data_array[i].getTableName(1))){
						ret_data = _table_data_array[i];
						break;
					}
				}
			}
			catch (Exception e){
				return null;
			}
		}

		return ret_data;
	}
			
}
