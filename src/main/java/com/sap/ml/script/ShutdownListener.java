/*
 * Callback invoked with the server context when a shutdown is performed.
 */
package com.sap.ml.script;

public interface ShutdownListener {
    public void shutdownPerformed(ServerContext context);
}
