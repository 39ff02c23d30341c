/*
 * An unchecked exception that carries a server error code and that code's message arguments along
 * with its message.
 */
package welredex.ml.script;

/**
 * A FatalException ends the current operation; the server reports its error code with its
 * arguments.
 */
public class FatalException extends RuntimeException
{
    public FatalException(String message, int errorCode, String[] args)
    {
        super(message);
        _error_code= errorCode;
        // The caller's array is kept as it is, so later changes to it show through getArgs.
        _args= args;
    }

    public int getErrorCode()
    {
        return _error_code;
    }

    public String[] getArgs()
    {
        return _args;
    }

    private int _error_code;
    private String[] _args;
}
