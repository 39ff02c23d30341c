/*
 * Prints the notifier name; ignores context.
 */
package welredex.ml.notifier;

import com.sap.ml.script.ServerContext;

/**
 * Stand-in for the server's notifier component, which MLServerContext.loadNotifiers builds by
 * name, once per notifier. It only reports its start in the server log.
 */
public class Manager
{
    public Manager(ServerContext context, String notifierName)
    {
        System.out.println("I. Notifier '" + notifierName + "' started");
    }
}
