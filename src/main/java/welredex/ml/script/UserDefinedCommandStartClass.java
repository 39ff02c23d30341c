/*
 * Routes user-defined commands to handlers keyed by command name. Each allocated user listener
 * builds its own handlers from the factories registered at that moment, and keeps a state
 * dictionary made on first use. Any-order commands are parsed into a name, handle and payload,
 * dispatched by name, and a non-null response becomes the reply.
 */
package welredex.ml.script;

import java.util.HashMap;
import java.util.Map;

public class UserDefinedCommandStartClass implements ShutdownListener, UserListenerFactory, ServerStartedListener {
    MLServerContext _sc;
    
    /**
     * Registers itself as the server's user listener factory and as a shutdown listener on
     * construction; shutdownPerformed clears the factory registration.
     */
    public UserDefinedCommandStartClass(ServerContext sc) {
        // The cast requires the given context to be an MLServerContext; any other ServerContext
        // fails here with a ClassCastException.
        _sc = (MLServerContext) sc;
        _sc.setUserDefinedListenerFactory(this);        
        _sc.addShutdownListener(this);
    }       
    public void shutdownPerformed(ServerContext sc)
    {
        // Unsets the factory registered in the constructor; the command handler map is left as it
        // is.
        _sc.setUserDefinedListenerFactory(null);
    }
    public void serverStarted(ServerContext sc) {
    }
    
    /**
     * Synchronized with register and unregister, so the factory map cannot change while a new
     * listener copies its entries.
     */
    public synchronized UserListener allocUserListener(long nativeUserHandle, String mluser) {
        return new UserDefinedUserListener(nativeUserHandle, mluser, _sc, _factories);
    }

    public synchronized void registerCommandHandler(String commandName, CommandHandlerFactory factory) {
        // A second registration under the same name replaces the earlier factory; listeners
        // already allocated keep the handlers they built.
        _factories.put(commandName, factory);
    }

    public synchronized void unregisterCommandHandler(String commandName) {
        _factories.remove(commandName);
    }

    private static class UserDefinedUserListener implements UserListener, UserDefinedConnectionState {
        public UserDefinedUserListener(long nativeUserHandle, String mluser, MLServerContext sc,
                HashMap<String, CommandHandlerFactory> factories) {
            _nativeHandle = nativeUserHandle;
            _mluser = mluser;
            _sc = sc;
            _handlers = new HashMap<String, CommandHandler>();
            for (Map.Entry<String, CommandHandlerFactory> entry : factories.entrySet()) {
                // Each factory's createHandler runs once with this listener, so every user gets
                // its own handler instances.
                _handlers.put(entry.getKey(), entry.getValue().createHandler(this));
            }
        }

        public boolean handleInOrderCommand(int reqid, byte[] request) {
            return false;
        }

        public boolean handleAnyOrderCommand(int reqid, byte[] request) {
            try {
                UserDefinedCommandData userDefinedCommandData = parseCommand(request);
                CommandHandler handler = _handlers.get(userDefinedCommandData.command);
                if (handler != null) {
                    CustomResponse response = handler.handleCommand(userDefinedCommandData.handle, userDefinedCommandData.command,
                            userDefinedCommandData.data);
                    if (response != null) {
                        byte[] bytes = response.getBytes(_sc, _nativeHandle);
                        // The reply carries the request id given with the command; true is
                        // returned only on this path.
                        _sc.replyNotify(_nativeHandle, reqid, true, false, bytes, bytes.length);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and the command is reported unhandled.
                e.printStackTrace();
            }
            return false;
        }

        public void closeJavaSide() {
            _sc = null;
            _mluser = null;
        }

        public boolean printToLog(String message) {
            return _sc.replyLogMsg(_nativeHandle, MLServerContext.REPLY_LOG_MSG_INFO, 0, "", "", "", message);
        }

        public Map getDictionary() {
            // The dictionary is created on first use and the same map is returned afterwards, one
            // per user listener.
            if (_state == null) {
                _state = new HashMap<Object, Object>();
            }
            return _state;
        }

        private Map _state = null;
        long _nativeHandle;
        String _mluser;
        MLServerContext _sc;
        HashMap<String, CommandHandler> _handlers;

        private UserDefinedCommandData parseCommand(byte[] request) {
            NPReader npr = new NPReader("Unknown", _nativeHandle, request);
            // Java evaluates arguments left to right, so the request is read as a string, then an
            // unsigned int handle, then every remaining byte as data.
            return new UserDefinedCommandData(npr.readString(), npr.readUInt(), npr.readBytes(npr.bytesLeft()));
        }  

        private static class UserDefinedCommandData {
            UserDefinedCommandData(String command, long handle, byte[] data) {
                this.handle = handle;
                this.command = command;
                this.data = data;
            }
            long handle;
            String command;
            byte[] data;
        }
    }

    private HashMap<String, CommandHandlerFactory> _factories = new HashMap<String, CommandHandlerFactory>();      
}
