package com.sap.ml.script;

/** Mutable int to be used with INOUT parameters. */
public interface InOutInteger {
    /**
     * Returns the current int, including any change made through setValue.
     */
    public int getValue();

    public void setValue(int value);
}
