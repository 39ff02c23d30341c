/*
 * Tests MLServerContext against MLStandIn's server handles. It covers loading start classes and
 * notifiers from system properties, delivering server events and log messages to listeners of both
 * listener packages, and looking up property sets. It also covers sending output to the server log
 * and the native helper conversions. Each context call makes a new server and replaces the static
 * handles, which ConnectionContextTest also reads.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ml.script.ScriptCallTest.assertCode;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The server's side of MLServerContext, on the stand-in's handles. */
class ServerContextTest {
    /**
     * The start classes' constructors share this list to record their build order, and the test
     * clears it by hand between checks.
     */
    static final List<String> built = new ArrayList<>();

    public static class First {
        /**
         * First takes the other package's ServerContext and Second takes this package's, so both
         * constructor forms are tried.
         */
        public First(com.sap.ml.script.ServerContext context) { built.add("First"); }
    }

    public static class Second {
        public Second(ServerContext context) { built.add("Second"); }
    }

    static long[] handles;

    static MLServerContext context(int maxConnections) {
        // Overwrites handles for every test that calls it, so handles always belongs to the latest
        // server.
        handles = MLStandIn.makeServer("standin", maxConnections);
        return new MLServerContext(handles[0], handles[1], handles[2], "standin");
    }

    interface Body { void run() throws Throwable; }

    /**
     * The property holds only while body runs; finally clears it even if body fails, which leaves
     * it unset rather than restoring any earlier value.
     */
    static void withProperty(String name, String value, Body body) throws Throwable {
        System.setProperty(name, value);
        try {
            body.run();
        } finally {
            System.clearProperty(name);
        }
    }

    @Test
    void startClassesAndNotifiersAreBuiltInOrder() throws Throwable {
        MLServerContext sc = context(1);
        PrintStream out = System.out;
        // System.out goes through MLOutputStream so that printed lines land in the server log.
        // takeLog first empties whatever earlier tests logged, and the finally restores the real
        // stream.
        System.setOut(new PrintStream(new MLOutputStream(false, 0), true));
        MLStandIn.takeLog();
        try {
            loadStartClassesAndNotifiers(sc);
        } finally {
            System.setOut(out);
        }
        assertEquals("I. Notification server launcher started\nI. Notifier 'alpha' started\nI. Notifier '' started\n",
            MLStandIn.takeLog());
    }

    private static void loadStartClassesAndNotifiers(MLServerContext sc) throws Throwable {
        String classes = First.class.getName() + "," + Second.class.getName();
        // The two properties nest so that they hold together; enabling notifiers puts the launcher
        // class first, which makes three names for two start classes.
        withProperty("MLStartClasses", classes, () -> withProperty("welredex.message.server.notifier.enable", "yes", () -> {
            String[] names = sc.loadStartClasses();
            assertEquals("welredex.message.server.Launcher", names[0]);
            assertEquals(3, names.length);
        }));
        assertEquals(List.of("First", "Second"), built);
        // The instances follow the order of the names, with the launcher at index 0.
        Object[] started = sc.getStartClassInstances();
        assertTrue(started[0] instanceof welredex.message.server.Launcher);
        assertTrue(started[2] instanceof Second);

        built.clear();
        // With one class missing, -10127 is thrown before any class is built, so First's
        // constructor never runs.
        withProperty("MLStartClasses", First.class.getName() + ",no.such.Start",
            () -> assertCode(-10127, sc::loadStartClasses));
        assertTrue(built.isEmpty());
        // Without the property there is nothing to load, and the result is null.
        assertNull(sc.loadStartClasses());

        // Empty entries in the comma list are skipped.
        withProperty("welreDex.MobiLink.Notifier", "alpha,,null_notifier_str", () ->
            assertArrayEquals(new String[] {"alpha", "null_notifier_str"}, sc.loadNotifiers()));
    }

    @Test
    void serverEventsReachListenersOfBothPackages() throws Exception {
        MLServerContext sc = context(1);
        List<String> heard = new ArrayList<>();
        ServerStartedListener started = c -> heard.add("started");
        sc.addServerStartedListener(started);
        sc.notifyServerStartedListeners();
        // A listener added after the start notification is called at once, before the primary
        // listener below hears anything.
        sc.addServerStartedListener(c -> heard.add("started late"));
        // Only this one service name is accepted; any other makes addPrimaryServerListener throw.
        sc.addPrimaryServerListener((c, service) -> heard.add("primary " + service), "QAnywhere");
        assertThrows(Exception.class, () -> sc.addPrimaryServerListener((c, s) -> { }, "Other"));
        sc.notifyPrimaryServerListeners();

        // The cast picks the overload for the other package's LogListener, which hears type 0 and
        // the text.
        sc.addErrorListener((com.sap.ml.script.LogListener) (c, m) -> heard.add("base " + m.getType() + " " + m.getText()));
        // This package's listener hears the same error, and getUser gives the first notify
        // argument, t1; warnings and info messages carry types 1 and 2.
        sc.addErrorListener((LogListener) (c, m) -> heard.add("own " + m.getType() + " " + m.getUser()));
        sc.addWarningListener((LogListener) (c, m) -> heard.add("warning " + m.getType()));
        sc.addInfoListener((LogListener) (c, m) -> heard.add("info " + m.getType()));
        sc.notifyErrorListeners("t1", "broken");
        sc.notifyWarningListeners("t1", "odd");
        sc.notifyInfoListeners("t1", "fine");

        com.sap.ml.script.ShutdownListener base = c -> heard.add("base shutdown");
        sc.addShutdownListener(base);
        // Adding the same listener twice registers it once, so one prepareForShutdown calls it
        // once.
        sc.addShutdownListener(base);
        sc.addShutdownListener((ShutdownListener) c -> heard.add("own shutdown"));
        sc.prepareForShutdown();
        sc.removeShutdownListener(base);
        // After the removal only this package's listener is left, which gives the second "own
        // shutdown".
        sc.prepareForShutdown();
        assertEquals(List.of("started", "started late", "primary QAnywhere", "base 0 broken", "own 0 t1",
            "warning 1", "info 2", "base shutdown", "own shutdown", "own shutdown"), heard);

        // prepareForShutdown only notifies the listeners; shutdown is what sets the server's
        // request flag.
        assertFalse(MLStandIn.shutdownRequested(handles[2]));
        sc.shutdown();
        assertTrue(MLStandIn.shutdownRequested(handles[2]));
    }

    @Test
    void propertiesComeBySetTypeAndName() {
        MLServerContext sc = context(1);
        MLStandIn.addProperty(handles[1], "ScriptVersion", "v1", "a", "1");
        MLStandIn.addProperty(handles[1], "Remote", "r1", "x", "y");
        // v1 gets its properties in two separate calls with v2's in between, and they still merge
        // into one set.
        MLStandIn.addProperty(handles[1], "ScriptVersion", "v2", "c", "3");
        MLStandIn.addProperty(handles[1], "ScriptVersion", "v1", "b", "2");
        Properties v1 = new Properties();
        v1.setProperty("a", "1");
        v1.setProperty("b", "2");
        assertEquals(v1, sc.getPropertiesByVersion("v1"));
        // The same Properties object comes back each time.
        assertSame(sc.getPropertiesByVersion("v1"), sc.getPropertiesByVersion("v1"));
        assertTrue(sc.getPropertiesByVersion("v9").isEmpty());
        // Unknown and null versions give empty sets, not null.
        assertTrue(sc.getPropertiesByVersion(null).isEmpty());
        assertEquals("y", sc.getProperties("Remote", "r1").getProperty("x"));
        List<Object> names = new ArrayList<>();
        for (Iterator it = sc.getPropertySetNames("ScriptVersion"); it.hasNext(); )
            names.add(it.next());
        // Each set name appears once, although v1 was added twice.
        assertEquals(List.of("v1", "v2"), names);
        assertFalse(sc.getPropertySetNames("None").hasNext());
    }

    @Test
    void outputStreamWritesToTheServerLog() throws Exception {
        // Drains the earlier log text, so only this test's writes are compared.
        MLStandIn.takeLog();
        OutputStream out = new MLOutputStream(false, 0);
        out.write("to the log ".getBytes(), 0, 11);
        out.write('!');
        new MLOutputStream(true, 0).write("\n".getBytes());
        assertEquals("to the log !\n", MLStandIn.takeLog());
    }

    @Test
    void serverHelpers() {
        MLServerContext sc = context(1);
        byte[] bytes = MLServerContext.native_strToNetworkBytes(handles[2], "n\u00fc\u20ac");
        // Here the network bytes are the UTF-8 encoding, and they round-trip to the same string.
        assertArrayEquals("n\u00fc\u20ac".getBytes(StandardCharsets.UTF_8), bytes);
        assertEquals("n\u00fc\u20ac", MLServerContext.native_networkBytesToStr(handles[2], bytes));

        long date = MLServerContext.native_getRPDate(2021, 3, 4, 5, 6, 7, 89);
        long seconds = MLServerContext.native_getRPSeconds(2021, 3, 4, 5, 6, 7, 89);
        // The separate date and seconds values rebuild the timestamp, with 89 as milliseconds
        // giving .089.
        assertEquals(Timestamp.valueOf("2021-03-04 05:06:07.089"), sc.timestampFromRP(0, date, seconds, 89));
        assertEquals(1, MLServerContext.native_getRPDate(1970, 1, 2, 0, 0, 0, 0));

        // The primary server information comes back as the bytes of the server name given to
        // context.
        assertArrayEquals("standin".getBytes(), sc.findPrimaryServerInfo(new String[0], new boolean[1], new int[1]));
        // The blackboard holds the three handles that context made.
        assertArrayEquals(handles, MLServerContext.native_getBlackboard());
        assertTrue(MLServerContext.getMemUse() > 0);
    }
}
