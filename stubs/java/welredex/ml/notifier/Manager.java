package welredex.ml.notifier;

import com.sap.ml.script.ServerContext;
import welredex.ml.script.MLServerContext;

/**
 * Stand-in for the server's notifier component, which MLServerContext.loadNotifiers builds by
 * name, once per notifier. It only reports its start in the server log.
 */
public class Manager
{
    public Manager(ServerContext context, String notifierName)
    {
        ((MLServerContext) context).notifyInfoListeners("notifier", "Notifier '" + notifierName + "' started");
    }
}
