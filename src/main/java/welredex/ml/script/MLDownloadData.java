/*
 * Wraps the native table info of a download in Java objects, one metadata object and one
 * table-data object per table. The constructor obtains a native support handle, stores it in the
 * table structures, then builds the per-table objects, passing itself as their lock. Any failure
 * gives the handle back and raises -10221. resetData, getDownloadTables and getDownloadTableByName
 * all synchronize on this instance, and after resetData the arrays and handle are gone.
 */
package welredex.ml.script;

public class MLDownloadData implements DownloadData
{
    public MLDownloadData(int num_tables, 
                          long jta_table_info_array,
                          long jvm)
    {
        _num_tables= num_tables;
        _table_meta_data_array= new MLResultSetMetaData[_num_tables];
        _table_data_array= new MLDownloadTableData[_num_tables];
        try
        {
            _jsupport= native_getJsupport(jvm);
            // A zero handle counts as failure; the empty exception only sends control to the
            // catch, which then has no handle to give back.
            if (_jsupport==0)
                throw new Exception("");

            native_setJsupportInTableStructs(_jsupport,
                                             num_tables,
                                             jta_table_info_array);

            for (int i=0;i<num_tables;++i)
            {
                long ti= native_getTableInfoPtrAtIndex(jta_table_info_array,i);
                int numcols=native_getNumColumns(ti);
                // Each table gets a mapper sized by its native column count.
                MLNullColumnMapper col_mapper= new MLNullColumnMapper(numcols);
                _table_meta_data_array[i]=new MLResultSetMetaData(this,col_mapper,ti);
                _table_data_array[i]= new MLDownloadTableData(this,_table_meta_data_array[i],ti);
            }
        }catch(Exception e)
        {
            if (_jsupport!=0)
                native_giveJsupport(_jsupport);
            String[] args={e.toString() };
            throw new FatalException("Unable to allocate download data.",-10221,args);
        }
    }
    /* clears every table's data and meta data and gives back the native support handle */
    public void resetData()
    {
        synchronized(this)
        {
            for (int i=0;i<_num_tables;++i)
            {
                // Every table is reset before the arrays are dropped and the handle is returned.
                _table_data_array[i].resetData();
                _table_meta_data_array[i].resetData();
            }
            _table_data_array=null;
            _table_meta_data_array=null;
            native_giveJsupport(_jsupport);
            _jsupport=0;
        }
    }
    
    public native static long native_getJsupport(long jvm);
    public native static void native_giveJsupport(long jsupport);
    public native static void native_setJsupportInTableStructs(long jsupport,
                                                               int num_tables,
                                                               long table_info_array);

    public native static long native_getTableInfoPtrAtIndex(long ta_info_array,
                                                            int index);
    public native static long native_getPtrAtIndex(long array, int index);
    public native static int  native_getNumColumns(long table_info_ptr);

    public DownloadTableData[] getDownloadTables()
    {
        MLDownloadTableData[] p_dt_array;
        synchronized(this)
        {
            // The internal array itself is returned, so a reference taken before resetData still
            // holds the objects that resetData later clears.
            p_dt_array=_table_data_array;
        }
        return p_dt_array;
    }

    public DownloadTableData getDownloadTableByName(String table_name)
    {   
        synchronized(this)
        {
            try
            {
                for(int i=0;i<_num_tables;++i)
                {
                    // getTableName ignores its column argument here, so column 1 just fetches the
                    // table's name.
                    if (table_name.equals(_table_meta_data_array[i].getTableName(1)))
                        return _table_data_array[i];
                }
            }
            catch(Exception e)
            {
                // Any exception, such as a null table_name or arrays already dropped by resetData,
                // yields null, the same as an unknown name.
                return null;
            }
        }
        return null;
    }
    

    long _jsupport;
    int _num_tables;
    MLResultSetMetaData[] _table_meta_data_array;
    MLDownloadTableData[] _table_data_array;
}
