/*
 * Holds one log entry: a type code matching ERROR, WARNING or INFO, the user, and the text, read
 * back through getters.
 */
package com.sap.ml.script;

public class LogMessage {
    public final static int ERROR = 0;
    public final static int WARNING = 1;
    public final static int INFO = 2;

    int _type;
    String _user;
    String _text;

    public LogMessage(int type, String user, String text) {
        _type = type;
        _user = user;
        _text = text;
    }

    public int getType() { return _type; }
    public String getUser() { return _user; }
    public String getText() { return _text; }
}
