/*
 * Holds a byte array that a script may replace through setValue, so the caller reads the new array
 * back with getValue.
 */
package welredex.ml.script;

/**
 * The mutable INOUT value the server hands to a script.
 */
public class MLInOutByteArray implements InOutByteArray
{
    public MLInOutByteArray(byte[] value)
    {
        _value= value;
    }

    public byte[] getValue()
    {
        return _value;
    }

    public void setValue(byte[] value)
    {
        _value= value;
    }

    private byte[] _value;
}
