/*
 * ScriptExecutionException subtype for synchronization failures, with an optional message.
 */
package com.sap.ml.script;

public class SynchronizationException extends ScriptExecutionException {
    public SynchronizationException() { }

    public SynchronizationException(String message) {
        super(message);
    }
}
