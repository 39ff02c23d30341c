/*
 * Extends the base server context with add and remove pairs for four listener kinds: shutdown
 * listeners, and log listeners for error, warning and info messages, each kind registered
 * separately.
 */
package welredex.ml.script;

/**
 * Represents server (not connection) state and operations.
 */
public interface ServerContext
    extends com.sap.ml.script.ServerContext
{
	public void addShutdownListener(ShutdownListener listener);
	public void removeShutdownListener(ShutdownListener listener);
	
	public void addErrorListener(LogListener listener);
	public void removeErrorListener(LogListener listener);
	
	public void addWarningListener(LogListener listener);
	public void removeWarningListener(LogListener listener);
	
	public void addInfoListener(LogListener listener);
	public void removeInfoListener(LogListener listener);
}
