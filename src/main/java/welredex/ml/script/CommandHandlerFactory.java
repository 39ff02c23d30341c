/*
 * Creates a CommandHandler for one connection, given that connection's user-defined state.
 */
package welredex.ml.script;

public interface CommandHandlerFactory
{
    public CommandHandler createHandler(UserDefinedConnectionState state);
}
