/*
 * A callback that receives the server context and a service name when primary-server listeners are
 * notified.
 */
package welredex.ml.script;

public interface PrimaryServerListener
{
    public void serverIsPrimary(ServerContext context, String serviceName);
}
