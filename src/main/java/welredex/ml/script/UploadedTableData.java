package welredex.ml.script;

/**
 * Provides access to data from the current uploaded table, such as the columns of
 * the table being uploaded and its values.
 * 
 * Do not implement this interface.
 */
public interface UploadedTableData
    extends com.sap.ml.script.UploadedTableData
{
}
