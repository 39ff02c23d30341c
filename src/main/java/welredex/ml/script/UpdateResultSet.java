package welredex.ml.script;

/**
 * Provides access to the results of an update statement, such as how
 * many rows were affected.
 * 
 * Do not implement this interface.
 */
public interface UpdateResultSet
    extends com.sap.ml.script.UpdateResultSet
{
}
