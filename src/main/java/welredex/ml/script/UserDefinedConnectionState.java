/*
 * Lets a command handler write to the log and reach a map kept for its connection.
 */
package welredex.ml.script;

import java.util.Map;

/**
 * What a command handler may use of the connection it serves.
 */
public interface UserDefinedConnectionState
{
    public boolean printToLog(String message);

    public Map getDictionary();
}
