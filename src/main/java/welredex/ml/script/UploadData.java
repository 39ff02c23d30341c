package welredex.ml.script;

/**
 * Provides access to uploaded data.
 * 
 * Do not implement this interface.
 */
public interface UploadData
    extends com.sap.ml.script.UploadData
{
}
