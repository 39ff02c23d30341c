/*
 * A callback that the server context calls on each prepareForShutdown, as the tests show.
 */
package welredex.ml.script;

public interface ShutdownListener
{
    public void shutdownPerformed(ServerContext context);
}
