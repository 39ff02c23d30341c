package welredex.message.server;

import com.sap.ml.script.ServerContext;
import welredex.ml.script.MLServerContext;

/**
 * Stand-in for the notification server's launcher, the start class that
 * MLServerContext.loadStartClasses puts first when the notifier is enabled. It only reports its
 * start in the server log.
 */
public class Launcher
{
    public Launcher(ServerContext context)
    {
        ((MLServerContext) context).notifyInfoListeners("launcher", "Notification server launcher started");
    }
}
