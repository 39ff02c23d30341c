/*
 * ScriptExecutionException subtype, constructible with or without a message.
 */
package com.sap.ml.script;

public class ServerException extends ScriptExecutionException {
    public ServerException() { }

    public ServerException(String message) {
        super(message);
    }
}
