/*
 * Wraps a native sync server for Java code. It holds native handles for connection creation,
 * property lookup and shutdown, keeps listener lists for shutdown, log, server-started and
 * primary-server events, and loads configured notifier and start classes through ClassInfo. The
 * notify methods and prepareForShutdown each copy one listener list under its lock and call each
 * listener in order, stopping at the first exception. Notifiers and start classes get this object
 * as a constructor argument, so they can register listeners, listener factories and command
 * handlers back on it. Property sets are read through native cursors, and sets fetched by script
 * version are cached.
 */
package welredex.ml.script;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MLServerContext implements ServerContext, CommandHandlerRegistry {
	public static final int REPLY_LOG_MSG_ERROR = 1;
	public static final int REPLY_LOG_MSG_WARN = 2;
	public static final int REPLY_LOG_MSG_INFO = 3;
	/**
	 * Opaque native handles passed in by the constructor; only the native methods below interpret
	 * them.
	 */
	long _db_conn_factory;
	long _prop_access;
	long _server_data;
	/**
	 * Derived from the connection factory at construction and embedded in every JDBC URL that
	 * makeConnection builds.
	 */
	long _free_conn_func;

	/**
	 * Raw lists, because each one holds listeners of either of two same-named interfaces from
	 * different packages; each list is also its own lock.
	 */
	final List _shutdown_listeners;
	final List _error_listeners;
	final List _warning_listeners;
	final List _info_listeners;
	final List<ServerStartedListener> _server_started_listeners;
	final List<PrimaryServerListener> _primary_server_listeners;
	String _server_name;
	boolean _is_primary;
	/**
	 * Set once notifyServerStartedListeners runs, so listeners registered later are called back
	 * immediately.
	 */
	boolean _server_started;
	UserListenerFactory _qany_listener_factory;
	UserListenerFactory _sis_listener_factory;
  UserListenerFactory _user_defined_listener_factory;
	UserListenerFactory _poll_na_listener_factory;
	/**
	 * Filled by loadStartClasses in the same order as the parsed class names; it stays null until
	 * then.
	 */
	Object[] _started_objs;
	/**
	 * One shared instance returned whenever a property set cannot be loaded, so callers never get
	 * null; any change a caller makes to it is seen by every later caller.
	 */
	Properties _empty_properties;
	HashMap<String,Properties> _props_by_version;

	public MLServerContext(long db_conn_ptr, long prop_access, 
												 long server_data, String server_name){
		_db_conn_factory = db_conn_ptr;
		_prop_access = prop_access;
		_server_data = server_data;
		// Must run after _db_conn_factory is assigned, since the factory handle is its only input.
		_free_conn_func = getConnFreeFunc(_db_conn_factory);
		_shutdown_listeners = new LinkedList();
		_error_listeners = new LinkedList();
		_warning_listeners = new LinkedList();
		_info_listeners = new LinkedList();
		_server_started_listeners = new LinkedList<ServerStartedListener>();
		_primary_server_listeners = new LinkedList<PrimaryServerListener>();
		_empty_properties = new Properties();
		_props_by_version = new HashMap<String,Properties>();
		_server_name = server_name;
		_is_primary = false;
		_server_started = false;
	}
		
	/**
	 * Splits on splitChar, drops empty pieces and returns null rather than an empty array. Example
	 * "a,,b,": pieces "a" (0..1), empty (2..2, skipped), "b" (3..4); then indexOf gives -1 so end
	 * becomes 5, the last piece is empty and the loop stops, giving ["a","b"]. Both "" and ",,"
	 * give null.
	 */
	private static String[] parseToStrings(String str, char splitChar){
		LinkedList vec_strs;
		String tmp_str;
		int start;
		int end;
		String[] strs;
		
		strs = null;
		vec_strs = new LinkedList();
		start = 0;

		while (true) {
			end = str.indexOf(splitChar, start);
			// With no further separator the remainder up to the end is the last piece; reaching
			// the string length is the loop's only exit.
			if (end == -1){
				end = str.length();
			}
			if ((end - start) > 0){
				tmp_str = str.substring(start, end);
				vec_strs.add(tmp_str);
			}
			if (end == str.length()){
				break;
			}
			start = end + 1;
		}
		if (vec_strs.size() > 0){
			strs = new String[vec_strs.size()];
			strs = (String[])vec_strs.toArray(strs);
		}
		return strs;
	}

	/**
	 * Runtime.maxMemory reports Long.MAX_VALUE when the heap has no limit, which is why that value
	 * selects the fallback sum.
	 */
	public static long getMemUse() {
        // if max mem set just to return that
        // or just to return total mem + free 
        long ret = Runtime.getRuntime().maxMemory();
        if( ret != Long.MAX_VALUE )
            return ret;
        else
            return Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
    }

	/**
	 * Returns the parsed notifier names, or null when the system property is missing or holds only
	 * separators; the Manager objects allocated here are not kept.
	 */
	public String[] loadNotifiers() throws Throwable {
		String prop;
		String[] notifiers;
		ClassInfo info;
		Object[] init_param;
		
		// load the notifiers
		prop = System.getProperty("welreDex.MobiLink.Notifier");
		if (prop == null){
			return null;
		}
		notifiers = parseToStrings(prop, ',');
		if (notifiers == null){
			return null;
		}
		
		// Resolved once before the loop; every notifier becomes a separate Manager instance built
		// from the same class info.
		info = ClassInfo.getInfoFor("welredex.ml.notifier.Manager");
	 
		// One two-slot argument array, this context plus the notifier name, is refilled and reused
		// for every allocation.
		init_param = new Object[2];
		for (int i = 0; i < notifiers.length; ++i){
			init_param[0] = this;
			// This marker name is passed on as an empty string instead of itself.
			if(notifiers[i].equals("null_notifier_str")) {
				init_param[1] = "";
			} else {
				init_param[1] = notifiers[i];
			}
			info.alloc(init_param);
		}

		return notifiers;
	}
	
	/**
	 * Builds the final comma-separated class list from MLStartClasses plus optional prefixes, then
	 * constructs each class with this context as its only argument. Returns null when no class
	 * name results.
	 */
	public String[] loadStartClasses() throws Throwable {
		String prop;
		String[] class_names;
		ClassInfo[] infos;
		Object[] params;
		
		prop = System.getProperty("MLStartClasses");

	    // The following chunk of code loads the Launcher class file responsible for
        // launching the notification server when it is explicitly enabled
        // using the "welredex.message.server.notifier.enable" system property
        String enable_notifier = System.getProperty("welredex.message.server.notifier.enable");
        boolean launchLauncher = "yes".equals(enable_notifier);
        // Prefixing here and then adding the Launcher below sets the order. With HANA set,
        // notifier enabled and MLStartClasses "a.B", the list is
        // "welredex.message.server.Launcher,com.sap.mobilink.monitoring.StartClass,a.B".
        if (System.getProperty("HANA") != null) {
            prop = "com.sap.mobilink.monitoring.StartClass" + ((prop != null) ? "," + prop : "");
        }
		// Runs after the earlier prefix, so the Launcher ends up first; with the flag set and no
		// other classes the list is just the Launcher.
		if (launchLauncher && prop != null) {
            prop = "welredex.message.server.Launcher," + prop; // Put ahead of existing start
                                                                // classes
        } else if (launchLauncher) {
            prop = "welredex.message.server.Launcher";
        }
		if (prop == null){
			return null;
		}
		class_names = parseToStrings(prop, ',');
		if (class_names == null){
			return null;
		}
		infos = new ClassInfo[class_names.length];
		// Sized before any lookup, so a failed allocation below leaves the later slots null.
		_started_objs = new Object[class_names.length];
		// Every class is looked up before any is allocated, so a lookup failure throws before any
		// start class is constructed.
		for (int i = 0; i < class_names.length; ++i){
			infos[i] = ClassInfo.getInfoFor(class_names[i]);
		}

		
		params = new Object[1];
		params[0] = this;
		// Allocation order follows the list order, so the Launcher, when present, is constructed
		// first.
		for (int i = 0; i < infos.length; ++i){
			_started_objs[i] = infos[i].alloc(params);
		}
		return class_names;
	}
	
	@Override
	public void addShutdownListener(com.sap.ml.script.ShutdownListener listener){
		synchronized(_shutdown_listeners){
			if (_shutdown_listeners.contains(listener) == false){
				_shutdown_listeners.add(listener);
			}
		}
	}

	@Override
	public void removeShutdownListener(com.sap.ml.script.ShutdownListener listener){
		synchronized(_shutdown_listeners){
			_shutdown_listeners.remove(listener);
		}
	}

	@Override
	public void addShutdownListener(ShutdownListener listener){
		synchronized(_shutdown_listeners){
			if (_shutdown_listeners.contains(listener) == false){
				_shutdown_listeners.add(listener);
			}
		}
	}

	@Override
	public void removeShutdownListener(ShutdownListener listener){
		synchronized(_shutdown_listeners){
			_shutdown_listeners.remove(listener);
		}
	}

	@Override
	public void addErrorListener(com.sap.ml.script.LogListener listener) {
		synchronized(_error_listeners){
			if (_error_listeners.contains(listener) == false){
				_error_listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeErrorListener(com.sap.ml.script.LogListener listener) {
		synchronized(_error_listeners){
			_error_listeners.remove(listener);
		}
	}

	@Override
	public void addWarningListener(com.sap.ml.script.LogListener listener) {
		synchronized(_warning_listeners){
			if (_warning_listeners.contains(listener) == false){
				_warning_listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeWarningListener(com.sap.ml.script.LogListener listener) {
		synchronized(_warning_listeners){
			_warning_listeners.remove(listener);
		}
	}

	@Override
	public void addInfoListener(com.sap.ml.script.LogListener listener) {
		synchronized(_info_listeners){
			if (_info_listeners.contains(listener) == false){
				_info_listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeInfoListener(com.sap.ml.script.LogListener listener) {
		synchronized(_info_listeners){
			_info_listeners.remove(listener);
		}
	}

	@Override
	public void addErrorListener(LogListener listener) {
		synchronized(_error_listeners){
			if (_error_listeners.contains(listener) == false){
				_error_listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeErrorListener(LogListener listener) {
		synchronized(_error_listeners){
			_error_listeners.remove(listener);
		}
	}

	@Override
	public void addWarningListener(LogListener listener) {
		synchronized(_warning_listeners){
			if (_warning_listeners.contains(listener) == false){
				_warning_listeners.add(listener);
			}
		}
	}
	
	@Override
	public void removeWarningListener(LogListener listener) {
		synchronized(_warning_listeners){
			_warning_listeners.remove(listener);
		}
	}

	@Override
	public void addInfoListener(LogListener listener) {
		synchronized(_info_listeners){
			if (_info_listeners.contains(listener) == false){
				_info_listeners.add(listener);
			}
		}
	}

	@Override
	public void removeInfoListener(LogListener listener) {
		synchronized(_info_listeners){
			_info_listeners.remove(listener);
		}
	}

	/**
	 * When the server has already started, the new listener is called back at once, inside the
	 * lock, and is still recorded. Holding the same lock as notifyServerStartedListeners means a
	 * listener is either in that snapshot or sees the flag, never neither.
	 */
	public void addServerStartedListener (ServerStartedListener listener) {
		synchronized(_server_started_listeners){
			if (_server_started){
				listener.serverStarted(this);
			}
			if (_server_started_listeners.contains(listener) == false){
				_server_started_listeners.add(listener);
			}
		}
	}

	/**
	 * Accepts only one service name and throws for any other. Unlike the other add methods it does
	 * no duplicate check, so adding a listener twice makes it called twice.
	 */
	public void addPrimaryServerListener (PrimaryServerListener listener, String serviceName) throws Exception {
		if (!serviceName.equals("QAnywhere"))
		{
			throw new Exception("UNKNOWN SERVICE NAME");
		}
			
		synchronized(_primary_server_listeners){
			if (_is_primary){
				listener.serverIsPrimary(this, "QAnywhere");
			}
			_primary_server_listeners.add(listener);
		}
	}
	/**
	 * Setting the flag and taking the snapshot under the list's lock means each listener
	 * registered before or during this call is called exactly once, either here or in
	 * addPrimaryServerListener.
	 */
	public void notifyPrimaryServerListeners() {
		synchronized(_primary_server_listeners){
			_is_primary = true;
			ArrayList<PrimaryServerListener> listeners;
			
			// Iterating a copy lets a listener add or remove listeners from inside its callback,
			// through the reentrant lock, without a ConcurrentModificationException.
			listeners = new ArrayList<PrimaryServerListener>(_primary_server_listeners);
			for (PrimaryServerListener serv_listener : listeners){
				try{
					serv_listener.serverIsPrimary(this, "QAnywhere");
				}
				catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
	}
	public String getServerName () {
		return _server_name;
	}

	public void removeServerStartedListener (ServerStartedListener listener) {
		synchronized(_server_started_listeners){
			_server_started_listeners.remove(listener);
		}
	}

	/**
	 * Each entry is dispatched by its runtime type to one of the two ShutdownListener interfaces;
	 * an entry matching neither is skipped. The first exception ends the pass, and the remaining
	 * listeners are not called.
	 */
	public void prepareForShutdown() {
		synchronized(_shutdown_listeners){
			ArrayList listeners;
			
			listeners = new ArrayList(_shutdown_listeners);
			for (Object shutdown_listener : listeners){
				try{
					if (shutdown_listener instanceof com.sap.ml.script.ShutdownListener){
						((com.sap.ml.script.ShutdownListener)shutdown_listener).shutdownPerformed(this);
					}
					else if (shutdown_listener instanceof ShutdownListener){
						((ShutdownListener)shutdown_listener).shutdownPerformed(this);
					}
				}
				catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * The error, warning and info methods differ only in the list they pass and the LogMessage
	 * type code.
	 */
	public void notifyErrorListeners(String a_tid, String msg) {
		notifyLogListeners(a_tid, msg, _error_listeners, LogMessage.ERROR);
	}
	
	public void notifyWarningListeners(String a_tid, String msg) {
		notifyLogListeners(a_tid, msg, _warning_listeners, LogMessage.WARNING);
	}
	
	/**
	 * reply_state is a LogMessage type code, not one of the REPLY_LOG_MSG_* values.
	 * One message object of each type is shared by all listeners. The first listener exception
	 * stops delivery.
	 */
	private void notifyLogListeners(String a_tid, String msg, List listeners_list, int reply_state) {
		synchronized(listeners_list){
			ArrayList listeners;
			LogMessage log_msg;
			com.sap.ml.script.LogMessage script_log_msg;
			
			listeners = new ArrayList(listeners_list);
			// Both message variants are built for every call, whether or not any listener uses
			// them.
			script_log_msg = new com.sap.ml.script.LogMessage(reply_state, a_tid, msg);
			log_msg = new LogMessage(reply_state, a_tid, msg);
			for (Object listener : listeners){
				try{
					if (listener instanceof com.sap.ml.script.LogListener){
						((com.sap.ml.script.LogListener)listener).messageLogged(this, script_log_msg);
					}
					else if (listener instanceof LogListener){
						((LogListener)listener).messageLogged(this, log_msg);
					}
				}
				catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
	}

	public void notifyInfoListeners(String a_tid, String msg) {
		notifyLogListeners(a_tid, msg, _info_listeners, LogMessage.INFO);
	}

	/**
	 * Same flag-then-snapshot order as notifyPrimaryServerListeners, paired with
	 * addServerStartedListener, so no listener misses the start event.
	 */
	public void notifyServerStartedListeners (){
		synchronized(_server_started_listeners){
			_server_started = true;
			ArrayList<ServerStartedListener> listeners;
			
			listeners = new ArrayList<ServerStartedListener>(_server_started_listeners);
			for (ServerStartedListener server_started_listener : listeners){
				try{
					server_started_listener.serverStarted(this);
				}
				catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
	}

	@Override
	public Connection makeConnection() {
		Connection conn;
		String jdbc_url;
		long ext_conn;
		
		ext_conn = allocNewConn(_db_conn_factory);
		// A zero handle means allocation failed; this becomes FatalException code -10159 before
		// any URL is built.
		if (ext_conn == 0){
			throw new FatalException("Unable to allocate new server connection", -10159, new String[0]);
		}
		jdbc_url = "jdbc:joinodbc:0x" + Long.toHexString(getConnHandle(ext_conn)) + ":0x" + Long.toHexString(_free_conn_func) + ":0x" + Long.toHexString(ext_conn);
		try{
			conn = DriverManager.getConnection(jdbc_url);
		}
		catch (Exception e){
			String[] str_args = new String[1];
			str_args[0] = e.getMessage();
			e.printStackTrace();
			// Any driver failure becomes FatalException -10160 carrying the original message as
			// its single argument.
			throw new FatalException("Unable to attach new JDBC Connection!", -10160, str_args);
		}
		return conn;
	}

	@Override
	public void shutdown() {
		native_shutdown(_server_data);
	}
	
	@Override
	public Object[] getStartClassInstances() {
	    // An empty array is returned when no start classes were loaded, so callers can iterate
	    // without a null check.
	    if( _started_objs == null  )
	        return new Object[0]; // just to make sure its not null
	    else
	        return _started_objs;
	}

	@Override
	public Properties getProperties(String setType, String setName) {
		Properties props;
		
		props = load_props(setType, setName);
		return (props == null) ? _empty_properties : props;
	}
	
	@Override
	public Properties getPropertiesByVersion (String scriptVersion) {
		Properties props;
		
		props = null;
		if (scriptVersion != null){
			// The lock covers both the lookup and the load, so two threads asking for the same
			// version load it once.
			synchronized(_props_by_version){
				props = _props_by_version.get(scriptVersion);
				if (props == null){
					props = load_props("ScriptVersion", scriptVersion);
					if (props != null){
						_props_by_version.put(scriptVersion, props);
					}
				}
			}
		}
		
		return (props == null) ? _empty_properties : props;						
	}
	
	/**
	 * Returns null when the native cursor cannot be opened, and an empty Properties when the set
	 * exists but has no entries. A name that repeats overwrites the earlier value.
	 */
	private Properties load_props(String setType, String setName){
		Properties return_props;
		long cursor;
		
		cursor = native_open_prop_cursor(_prop_access, setType, setName);
		if (cursor == 0){
			return null;
		}
		return_props = new Properties();
		while (native_fetch_next_prop(cursor)){
			return_props.setProperty(native_get_cur_name(cursor), native_get_cur_value(cursor));
		}
		// Closed only after the loop has ended, since the name and value reads need the open
		// cursor.
		native_close_prop_cursor(cursor);
		return return_props;
	}
	
	 
	@Override
	public Iterator getPropertySetNames(String setType) {
		String set_name;
		LinkedList ret_list;
		long cursor;
		
		ret_list = new LinkedList();
		set_name = null;
		cursor = native_open_set_cursor(_prop_access, setType);
		if (cursor == 0){ return null; }
		while (true) {
			set_name = native_fetch_next_set(cursor);
			if (set_name != null){
				ret_list.add(set_name);
			}
			else{
				break;
			}
		}
		native_close_set_cursor(cursor);
		return ret_list.iterator();
	}
	
	/**
	 * The four factory setters simply replace any earlier factory; the matching alloc methods
	 * return null while no factory is set.
	 */
	public void setQanyListenerFactory(UserListenerFactory factory) {
		_qany_listener_factory = factory;
	}
	
	public void setSISListenerFactory(UserListenerFactory factory) {
		_sis_listener_factory = factory;
	}

  public void setUserDefinedListenerFactory(UserListenerFactory factory) {
    _user_defined_listener_factory = factory;
  }

	public void setPollNAListenerFactory(UserListenerFactory factory) {
		_poll_na_listener_factory = factory;
	}

	/**
	 * Passes the native connection handle and name straight to the factory.
	 */
	public UserListener allocQanyListener(long ext_conn, String conn_name) {
		if (_qany_listener_factory == null) {
			return null;
		}
		return _qany_listener_factory.allocUserListener(ext_conn, conn_name);
	}
	
	public UserListener allocSISListener(long ext_conn, String conn_name) {
		if (_sis_listener_factory == null) {
			return null;
		}
		return _sis_listener_factory.allocUserListener(ext_conn, conn_name);
	}

  public UserListener allocUserDefinedListener(long ext_conn, String conn_name) {
    if (_user_defined_listener_factory == null) {
        return null;
    }
    return _user_defined_listener_factory.allocUserListener(ext_conn, conn_name);
  }
  public UserListener allocPollNAListener(long ext_conn, String conn_name) {
    if (_poll_na_listener_factory == null) {
        return null;
    }
    return _poll_na_listener_factory.allocUserListener(ext_conn, conn_name);
  }

  @Override
  public boolean registerCommandHandler(String command,
      CommandHandlerFactory factory) {
    if (_user_defined_listener_factory != null) {
      ((UserDefinedCommandStartClass) _user_defined_listener_factory).registerCommandHandler(
          command, factory);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean unregisterCommandHandler(String command,
      CommandHandlerFactory factory) {
    if (_user_defined_listener_factory != null) {
      ((UserDefinedCommandStartClass) _user_defined_listener_factory).unregisterCommandHandler(
          command);
      return true;
    } else {
      return false;
    }
  }

	/**
	 * Declared synchronized on this context, so calls to replyNotify and replyLogMsg from
	 * different threads run one at a time.
	 */
	public synchronized native boolean replyNotify(long ext_conn, 
			int protocol, 
			boolean checked_endpt,
			boolean checked_length, 
			byte[] endpt, 
			int limit);
	public synchronized native boolean replyLogMsg(long ext_conn,
		 	int log_msg_type,
			int error_num,
			String product,
			String timestamp,
			String server_id,
			String msg_text);

	/**
	 * Forwards the caller's arrays to the native call together with the stored server and property
	 * handles; the String array is passed where the native method takes Object[].
	 */
	public byte[] findPrimaryServerInfo (String[] purgeCon,
		 	boolean[] did_remove_qanywhere,
			int[] purgeNum)
	{
		return native_findPrimaryServerInfo(_server_data, _prop_access, purgeCon, did_remove_qanywhere, purgeNum);
	}
	private native byte[] native_findPrimaryServerInfo(long server_data, long prop_access, Object[] purge_con, boolean[] did_remove_qanywhere, int[] purge_num);
	public static native String native_networkBytesToStr(long server_data, byte[] network_bytes);
	public static native byte[] native_strToNetworkBytes(long server_data, String str);
	public native Timestamp timestampFromRP(long a_db_conn_ptr, long a_retport_date, long a_retport_seconds, int a_retport_millis);
	public static native long native_getRPDate(int yyyy, int month, int day, int hr, int min, int sec, int msec);
	public static native long native_getRPSeconds(int yyyy, int month, int day, int hr, int min, int sec, int msec);
  
	private native void native_shutdown(long server_data);
	private native long allocNewConn(long db_conn_ptr);
	private native long getConnHandle(long ext_conn);
	private native long getConnFreeFunc(long db_conn_ptr);
	private native long native_open_prop_cursor(long ptr, String setType, String setName);
	private native boolean native_close_prop_cursor(long ptr);
	private native boolean native_fetch_next_prop(long ptr);
	private native String native_get_cur_name(long ptr);
	private native String native_get_cur_value(long ptr);
	private native long native_open_set_cursor(long ptr, String set_type);
	private native boolean native_close_set_cursor(long ptr);
	private native String native_fetch_next_set(long ptr);

        public static native long[] native_getBlackboard();
}
