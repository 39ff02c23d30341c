/*
 * A callback that a ServerContext calls with each log message of the kind it was registered for.
 */
package welredex.ml.script;

/**
 * Receives log messages once registered with a ServerContext error, warning or info listener
 * method.
 */
public interface LogListener
{
    public void messageLogged(ServerContext context, LogMessage message);
}
