/*
 * Gives access to one uploaded table: its name, its metadata and fresh result sets of deleted,
 * inserted and updated rows, each backed by a native row set allocated from the table's info
 * pointer. Every result set handed out is recorded so resetData can close and reset it later. The
 * getters lock the owning MLUploadData, which also guards its resetData.
 */
package welredex.ml.script;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedList;

public class MLUploadedTableData implements UploadedTableData {

	public MLUploadData _uploaded_tran;
	public MLResultSetMetaData _meta_data;
	public LinkedList<MLResultSet> _outstanding_rowsets;
	public long _table_info_ptr;

	public MLUploadedTableData(MLUploadData uploaded_tran, MLResultSetMetaData meta_data, long table_info_ptr){
		_uploaded_tran = uploaded_tran;
		_meta_data = meta_data;
		_outstanding_rowsets = new LinkedList<MLResultSet>();
		_table_info_ptr = table_info_ptr;
	}
	
	/**
	 * Drains and resets each outstanding result set, even when closing it throws, then resets the
	 * shared metadata and drops every reference. Not locked here; the owner calls it while holding
	 * its own lock.
	 */
	void resetData() {
		MLResultSet outstanding_rowset;
		
		while (_outstanding_rowsets.size() > 0){
			outstanding_rowset = _outstanding_rowsets.remove(0);
			try{
				outstanding_rowset.close();
			}
			catch (Exception e){
				//Don't care if I don't close
			}
			outstanding_rowset.resetData();
		}
		_uploaded_tran = null;
		_meta_data.resetData();
		_meta_data = null;
		_outstanding_rowsets = null;
		_table_info_ptr = 0;
		return;
	}
	
	@Override
	public String getName(){
		String ret_name;
		
		ret_name = null;
		synchronized(_uploaded_tran){
			try{
				// The table name is read from column 1 of the metadata, and any exception there
				// gives null.
				ret_name = _meta_data.getTableName(1);
			}
			catch (Exception e){
				return null;
			}
		}
		return ret_name;
	}
	
	
	@Override
	public ResultSetMetaData getMetaData(){
		return _meta_data;
	}
	
        static private native long native_allocDeleteRowSet(long tableInfoPtr);
	static private native long native_allocInsertRowSet(long tableInfoPtr);
	static private native long native_allocUpdateRowSet(long tableInfoPtr);
	static public native void native_freeRowSet(long tableInfo, long RowSetPtr);
	
	@Override
	public ResultSet getDeletes(){
		MLDeleteColumnMapper deleteColumnMapper;
		MLResultSetMetaData ret_meta_data;
		MLResultSet ret_rowset;
		
		ret_rowset = null;
		synchronized(_uploaded_tran){
			// MetaData first, followed by the row set built on it
			deleteColumnMapper = new MLDeleteColumnMapper(_meta_data);
			ret_meta_data = new MLResultSetMetaData(_uploaded_tran, deleteColumnMapper, _table_info_ptr);
			ret_rowset = new MLResultSet(this, MLResultSet.DELETE_RS, ret_meta_data, native_allocDeleteRowSet(_table_info_ptr));	
			// Recorded so resetData can close and reset this result set; it stays in the list
			// until then.
			_outstanding_rowsets.add(ret_rowset);
		}
		return ret_rowset;
	}

	@Override
	public ResultSet getInserts(){
		MLResultSet ret_rowset;

		ret_rowset = null;
		synchronized(_uploaded_tran){
			ret_rowset = new MLResultSet(this, MLResultSet.INSERT_RS, _meta_data, native_allocInsertRowSet(_table_info_ptr));
			_outstanding_rowsets.add(ret_rowset);
		}
		return ret_rowset;
	}

	@Override
	public UpdateResultSet getUpdates(){
		MLResultSet ret_rowset;

		ret_rowset = null;
		synchronized(_uploaded_tran){
			ret_rowset = new MLResultSet(this, MLResultSet.UPDATE_RS, _meta_data, native_allocUpdateRowSet(_table_info_ptr));
			_outstanding_rowsets.add(ret_rowset);
		}
		return ret_rowset;
	}
}
