/*
 * Registers command handlers on a server context, feeds byte requests to a user listener and
 * checks the replies it sends through MLStandIn. It also checks which requests get no reply, and
 * how unregistering and shutdown stop handling. A second test covers the other listener factories.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** User-defined commands: a connection's listener reads the request and replies through the server. */
class UserCommandTest {
    /** A request has the layout of a CustomResponse: command, handle, data. */
    static byte[] request(String command, long handle, byte[] data) {
        return new CustomResponse(handle, command, data).getBytes(null, 0);
    }

    @Test
    void registeredHandlerRepliesWithItsCustomResponse() {
        MLServerContext sc = ServerContextTest.context(1);
        // Each call adds 1 to calls in the state's dictionary, logs the count and echoes the data
        // with ü appended to the command.
        CommandHandlerFactory echo = state -> (handle, command, data) -> {
            state.getDictionary().merge("calls", 1, (a, b) -> (Integer) a + (Integer) b);
            state.printToLog("echo call " + state.getDictionary().get("calls"));
            return new CustomResponse(handle, command + "\u00fc", data);
        };
        // Registering fails until a UserDefinedCommandStartClass has been built on the context.
        assertFalse(sc.registerCommandHandler("echo", echo));
        new UserDefinedCommandStartClass(sc);
        assertTrue(sc.registerCommandHandler("echo", echo));
        sc.registerCommandHandler("silent", state -> (handle, command, data) -> null);

        UserListener listener = sc.allocUserDefinedListener(77, "user");
        MLStandIn.takeLog();
        MLStandIn.takeReplies();
        // true here goes with a reply being sent.
        assertTrue(listener.handleAnyOrderCommand(5, request("echo", 300, new byte[] {1, 2, 3})));
        assertTrue(listener.handleAnyOrderCommand(6, request("echo", 1, new byte[0])));
        byte[][] replies = MLStandIn.takeReplies();
        assertEquals(2, replies.length);
        // The command length comes first as 4 little-endian bytes (6, since ü is two UTF-8 bytes),
        // then the command and the handle 300 as 2C 01 00 00, then the data with no length.
        assertArrayEquals(new byte[] {6, 0, 0, 0, 'e', 'c', 'h', 'o', (byte) 0xC3, (byte) 0xBC, 0x2C, 1, 0, 0, 1, 2, 3},
            replies[0]);
        assertTrue(MLStandIn.takeLog().contains("I. echo call 1\n"));

        // No reply is sent for a null response, an unknown command, a request shorter than its
        // length field or an in-order command.
        assertFalse(listener.handleAnyOrderCommand(7, request("silent", 1, new byte[0])));
        assertFalse(listener.handleAnyOrderCommand(8, request("unknown", 1, new byte[0])));
        assertFalse(listener.handleAnyOrderCommand(9, new byte[] {9, 0, 0, 0, 'e'}));
        assertFalse(listener.handleInOrderCommand(10, request("echo", 1, new byte[0])));
        assertEquals(0, MLStandIn.takeReplies().length);

        assertTrue(sc.unregisterCommandHandler("echo", null));
        // A listener made after unregistering no longer knows echo.
        assertFalse(sc.allocUserDefinedListener(78, "user").handleAnyOrderCommand(11, request("echo", 1, new byte[0])));
        sc.prepareForShutdown();
        // After prepareForShutdown, no listener is allocated.
        assertNull(sc.allocUserDefinedListener(79, "user"));
    }

    @Test
    void otherListenerFactoriesAllocOnlyOnceSet() {
        MLServerContext sc = ServerContextTest.context(1);
        // Each alloc gives null until its factory is set.
        assertNull(sc.allocQanyListener(1, "c"));
        assertNull(sc.allocSISListener(1, "c"));
        assertNull(sc.allocPollNAListener(1, "c"));
        UserDefinedCommandStartClass factory = new UserDefinedCommandStartClass(sc);
        sc.setQanyListenerFactory(factory);
        sc.setSISListenerFactory(factory);
        sc.setPollNAListenerFactory(factory);
        assertNotNull(sc.allocQanyListener(1, "c"));
        assertNotNull(sc.allocSISListener(1, "c"));
        assertNotNull(sc.allocPollNAListener(1, "c"));
    }
}
