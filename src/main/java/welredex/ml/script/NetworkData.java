package welredex.ml.script;

/**
 * Provides access to data that was uploaded from an MobiLink client.
 * 
 * Do not implement this interface.
 */
public interface NetworkData
    extends com.sap.ml.script.NetworkData
{
}
