package com.sap.ml.script;

/** Mutable string to be used with INOUT parameters. */
public interface InOutString {
    /**
     * Returns the current string, including any change made through setValue.
     */
    public String getValue();

    public void setValue(String value);
}
