/*
 * Empty subinterface of the same-named script-package interface, adding no members.
 */
package welredex.ml.script;

public interface InOutInteger extends com.sap.ml.script.InOutInteger 
{
    
}
