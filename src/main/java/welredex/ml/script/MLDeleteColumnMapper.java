/*
 * Builds, from a table's meta data, a column mapper over only the columns whose meta data reports
 * them searchable, keeping their order and their native numbers.
 */
package welredex.ml.script;

import java.sql.SQLException;

/**
 * The primary key columns of a table only, in column order.
 */
public class MLDeleteColumnMapper implements ColumnMapper
{
    public MLDeleteColumnMapper(MLResultSetMetaData meta_data)
    {
        ColumnMapper table_mapper= meta_data.getColMapper();
        int[] key_columns= new int[table_mapper.getNumColumns()];
        int num_keys= 0;
        try
        {
            // The loop walks the table mapper's columns 1..n; if only column 2 of 3 is searchable
            // and it maps to native 2, the result is {2}, so getNativeColNum(1) gives 2.
            for (int i=1;i<=table_mapper.getNumColumns();++i)
            {
                if (meta_data.isSearchable(i))
                    key_columns[num_keys++]= table_mapper.getNativeColNum(i);
            }
        }catch(SQLException e)
        {
            // isSearchable is declared to throw SQLException, but a constructor of a ColumnMapper
            // can't pass that on, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        _native_col_nums= new int[num_keys];
        System.arraycopy(key_columns,0,_native_col_nums,0,num_keys);
    }

    public int getNumColumns()
    {
        return _native_col_nums.length;
    }

    public int getNativeColNum(int column)
    {
        return _native_col_nums[column-1];
    }

    private int[] _native_col_nums;
}
