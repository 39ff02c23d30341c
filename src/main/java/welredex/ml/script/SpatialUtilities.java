package welredex.ml.script;

/**
 * Provides utility methods and constants for complex spatial type
 */
public class SpatialUtilities extends com.sap.ml.script.SpatialUtilities
{
	
}
