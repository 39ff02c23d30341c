/*
 * Adds and removes command handler factories under a command name, each call returning a boolean
 * result.
 */
package welredex.ml.script;

/**
 * Registers the handlers of user-defined commands by command name.
 */
public interface CommandHandlerRegistry
{
    public boolean registerCommandHandler(String command, CommandHandlerFactory factory);

    public boolean unregisterCommandHandler(String command, CommandHandlerFactory factory);
}
