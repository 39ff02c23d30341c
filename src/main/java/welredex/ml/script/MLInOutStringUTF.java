/*
 * Holds a string that a script may replace through setValue; the caller reads the new string back
 * with getValue.
 */
package welredex.ml.script;

/**
 * The mutable INOUT value the server hands to a script.
 */
public class MLInOutStringUTF implements InOutString
{
    public MLInOutStringUTF(String value)
    {
        _value= value;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value= value;
    }

    private String _value;
}
