/*
 * Prints one start line, ignoring context.
 */
package welredex.message.server;

import com.sap.ml.script.ServerContext;

/**
 * Stand-in for the notification server's launcher, the start class that
 * MLServerContext.loadStartClasses puts first when the notifier is enabled. It only reports its
 * start in the server log.
 */
public class Launcher
{
    public Launcher(ServerContext context)
    {
        System.out.println("I. Notification server launcher started");
    }
}
