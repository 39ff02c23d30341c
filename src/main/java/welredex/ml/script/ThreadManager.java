package welredex.ml.script;

public class ThreadManager
{
  /**
    * This system property governs how long the JVM thread shutdown
    * process waits for Java threads to exit nicely before interrupting
    * them.
    */
  public static final String SHUTDOWN_TIMEOUT_PROP = 
    "welreDex.MobiLink.JVMThreadStopTimeout";
  /**
    * If the SHUTDOWN_TIMEOUT_PROP property not specified, this many
    * seconds are given for threads to exit.
    */
  public static final int SHUTDOWN_TIMEOUT_DEFAULT = 10;

  /**
    * Perform one-time initialization that must be done in the
    * context of each new Thread under Java.
    */
  public static void initThread() {
    // Use the system class loader as the thread context class loader.
    Thread.currentThread().setContextClassLoader(
      ClassLoader.getSystemClassLoader());
  }

  // "first_only" set specifies whether to return the name of the first
  // thread found or a comma delimited list of all threads
  private static String getNonDaemonThreads(boolean interrupt, boolean first_only) {
    // The thread group of the current thread has all the children,
    // so enumerate
    ThreadGroup cur_group = Thread.currentThread().getThreadGroup();

    // The array is sized at twice the active count so threads started before enumerate still fit.
    // enumerate drops threads beyond the array length, and the true flag includes subgroups.
    Thread[] threads = new Thread[2 * cur_group.activeCount()];
    // get a copy
    int tcount = cur_group.enumerate(threads, true);
    // A count of one or less leaves nothing besides the current thread, so null is returned.
    if (tcount > 1) {
      boolean found = false;
      String thread_name = new String();
      for (int ix = 0; ix < tcount; ++ix) {
        if (threads[ix] != Thread.currentThread() &&
           !threads[ix].isDaemon()) {
          String name = threads[ix].getName();
          found = true;
          thread_name += name + ", ";
          if(interrupt)
            threads[ix].interrupt();
          // With first_only, this returns at the first match, so no other thread is examined.
          if (first_only)
            return name;
        }
      }
      // Removes the trailing separator, so "a, b, " becomes "a, b".
      if(found)
        return thread_name.substring(0, thread_name.length() - 2);
    }
    return null;
  }

  private static String killNonDaemonThreads() {
    return getNonDaemonThreads(true, false);
  }

  /**
    * Returns null if no non-daemon Java threads are active in the current
    * thread group.
    */
  public static String listNonDaemonThreads() {
    return getNonDaemonThreads(false, false);
  }

  public static boolean hasNonDaemonThread() {
    return (getNonDaemonThreads(false, true) == null) ? false : true;
  }

  /**
    * Waits up to max_wait_secs for all non-daemon threads to exit naturally.
    * Returns true if all such threads exit in allowed time, otherwise
    * returns false.
    */
  private static boolean joinNonDaemonThreads(int max_wait_secs) {
    // Checks once per second, so the total wait is about max_wait_secs seconds. A zero or negative
    // value skips straight to the final check.
    for (int ix = 0; ix < max_wait_secs; ++ix) {
      if (!hasNonDaemonThread())
        return true;
      try {
        // wait 1 second and try again
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // ignored; the threads are checked again
      }
    }
    return !hasNonDaemonThread();
  }

  /**
    * Waits for all non-daemon threads in the current thread group to exit
    * (up to SHUTDOWN_TIMEOUT_PROP seconds, default 10), then interrupts
    * the remaining ones (except for the current thread).
    * Returns a comma delimited list of the interrupted threads, or null
    * if all threads exited in time.
    */
  public static String killThreads() {
    String timeout_prop = System.getProperty(
      SHUTDOWN_TIMEOUT_PROP, String.valueOf(SHUTDOWN_TIMEOUT_DEFAULT));
    int max_wait_secs;
    try
    {
      // A value that is not an integer is reported on stderr, and the default of 10 seconds is
      // used instead.
      max_wait_secs = Integer.parseInt(timeout_prop);
    } catch (NumberFormatException e)
    {
      System.err.println("Bad value in Java system property: " +
        SHUTDOWN_TIMEOUT_PROP + "=" + timeout_prop);
      max_wait_secs = SHUTDOWN_TIMEOUT_DEFAULT;
    }

    // Interrupts only the threads still running after the wait. An interrupt is a request, so a
    // listed thread may keep running.
    if(!joinNonDaemonThreads(max_wait_secs)) {
      return killNonDaemonThreads();
    } else
      return null;
  }
}
