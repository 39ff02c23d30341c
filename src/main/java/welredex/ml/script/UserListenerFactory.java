/*
 * Creates the UserListener of one connection from its native user handle and mluser string.
 */
package welredex.ml.script;

/**
 * Makes the listener that handles the commands of one connection.
 */
public interface UserListenerFactory
{
    public UserListener allocUserListener(long nativeUserHandle, String mluser);
}
