/*
 * Holds an int that a script may change through setValue, so the caller can read the new value
 * back with getValue.
 */
package welredex.ml.script;

/**
 * The mutable INOUT value the server hands to a script.
 */
public class MLInOutInteger implements InOutInteger
{
    public MLInOutInteger(int value)
    {
        _value= value;
    }

    public int getValue()
    {
        return _value;
    }

    public void setValue(int value)
    {
        _value= value;
    }

    private int _value;
}
