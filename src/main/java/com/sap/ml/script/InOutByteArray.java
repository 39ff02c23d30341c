package com.sap.ml.script;

/** Mutable byte array to be used with INOUT parameters. */
public interface InOutByteArray {
    /**
     * Returns the current value, including any replacement made through setValue.
     */
    public byte[] getValue();

    public void setValue(byte[] value);
}
