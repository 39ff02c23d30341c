/*
 * Translates 1-based column numbers, up to getNumColumns, into native column numbers.
 */
package welredex.ml.script;

/**
 * Maps 1-based column numbers to native column numbers.
 */
public interface ColumnMapper
{
    public int getNumColumns();

    public int getNativeColNum(int column);
}
