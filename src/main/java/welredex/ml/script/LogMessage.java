/*
 * Subclass that passes code, source and message unchanged to the parent constructor.
 */
package welredex.ml.script;

public class LogMessage extends com.sap.ml.script.LogMessage 
{
    public  LogMessage(int code, String source, String message) {
        super(code,source,message);
    }


}
