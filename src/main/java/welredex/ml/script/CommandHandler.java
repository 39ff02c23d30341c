/*
 * A single callback that handles a named command with its data bytes for a handle.
 */
package welredex.ml.script;

public interface CommandHandler
{
    /**
     * Returns the response to send, or null to send none.
     */
    public CustomResponse handleCommand(long handle, String command, byte[] data);
}
