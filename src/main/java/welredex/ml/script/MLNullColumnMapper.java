/*
 * An identity column mapper: column n maps to native column n for every n, and the mapper stores
 * only the column count.
 */
package welredex.ml.script;

/**
 * Every column of the table, unchanged: column n is native column n.
 */
public class MLNullColumnMapper implements ColumnMapper
{
    public MLNullColumnMapper(int numColumns)
    {
        _num_columns= numColumns;
    }

    public int getNumColumns()
    {
        return _num_columns;
    }

    public int getNativeColNum(int column)
    {
        return column;
    }

    private int _num_columns;
}
