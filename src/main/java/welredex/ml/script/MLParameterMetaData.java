/*
 * Presents a download statement's parameters as JDBC ParameterMetaData by forwarding each question
 * about parameter n to column n of an MLResultSetMetaData. Every parameter is reported as input
 * only, and the wrapper methods refuse all unwrapping.
 */
package welredex.ml.script;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter meta data of a download statement: parameter n is column n of its meta data.
 */
public class MLParameterMetaData implements ParameterMetaData
{
    public MLParameterMetaData(MLResultSetMetaData meta_data)
    {
        _meta_data= meta_data;
    }

    public int getParameterCount() throws SQLException
    {
        // The count follows the meta data, so a delete statement built on MLDeleteColumnMapper
        // meta data reports only its searchable columns.
        return _meta_data.getColumnCount();
    }

    public int isNullable(int param) throws SQLException
    {
        // columnNoNulls and columnNullable have the values of parameterNoNulls and
        // parameterNullable.
        return _meta_data.isNullable(param);
    }

    public boolean isSigned(int param) throws SQLException
    {
        return _meta_data.isSigned(param);
    }

    public int getPrecision(int param) throws SQLException
    {
        return _meta_data.getPrecision(param);
    }

    public int getScale(int param) throws SQLException
    {
        return _meta_data.getScale(param);
    }

    public int getParameterType(int param) throws SQLException
    {
        // This is the column's java.sql.Types code; the tests see Types.INTEGER for parameter 2 of
        // their table.
        return _meta_data.getColumnType(param);
    }

    public String getParameterTypeName(int param) throws SQLException
    {
        return _meta_data.getColumnTypeName(param);
    }

    public String getParameterClassName(int param) throws SQLException
    {
        return _meta_data.getColumnClassName(param);
    }

    public int getParameterMode(int param) throws SQLException
    {
        // Download statements only take values in, so the mode never depends on param.
        return ParameterMetaData.parameterModeIn;
    }

    public boolean isWrapperFor(Class<?> ifc)
    {
        // This is always false, which matches unwrap, which always throws.
        return false;
    }

    public <T> T unwrap(Class<T> ifc) throws SQLException
    {
        throw new SQLException("NOT SUPPORTED");
    }

    private MLResultSetMetaData _meta_data;
}
