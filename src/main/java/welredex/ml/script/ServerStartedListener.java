/*
 * A callback that the server context calls when server-started listeners are notified.
 */
package welredex.ml.script;

public interface ServerStartedListener
{
    public void serverStarted(ServerContext context);
}
