/*
 * Checked exception for script failures; base of ServerException and SynchronizationException.
 */
package com.sap.ml.script;

public class ScriptExecutionException extends Exception {
    public ScriptExecutionException() { }

    public ScriptExecutionException(String message) {
        super(message);
    }
}
