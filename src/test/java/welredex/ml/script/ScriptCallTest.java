/*
 * Tests how ClassInfo loads script classes and builds instances, and how MethodInfo picks an
 * overload from its arguments, invokes it and writes INOUT values back into server variables made
 * by MLStandIn. Failures are checked by the FatalException error code they carry, through
 * assertCode, which other tests reuse.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.ml.script.SynchronizationException;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Script calls through ClassInfo and MethodInfo, as the server makes them. */
class ScriptCallTest {
    /**
     * Records which constructor and which call overload ran, so each test can tell the choices
     * apart.
     */
    public static class Script {
        public String made;
        public String called;

        public Script() { made = "none"; }
        public Script(Object context) { made = "object"; }
        public Script(CharSequence context) { made = "text"; }

        public void call(String a) { called = "call(String)"; }
        public void call(String a, Integer b) { called = "call(String, Integer)"; }
        public void call(int a) { called = "call(int)"; }
        public int counted() { return 1; }
        /**
         * Throws the checked SynchronizationException, so the test can see it pass through invoke
         * unwrapped.
         */
        public void fail() throws SynchronizationException { throw new SynchronizationException("refused"); }

        /**
         * Changes every INOUT holder and the timestamp in place, and invoke must copy each of them
         * back to its variable.
         */
        public void update(InOutInteger i, InOutString utf, InOutString wide, InOutByteArray b, Timestamp t) {
            i.setValue(i.getValue() + 1);
            utf.setValue(utf.getValue() + "\u00fc");
            wide.setValue("wide");
            b.setValue(new byte[] {10, 11});
            t.setTime(Timestamp.valueOf("2022-05-06 07:08:09.5").getTime());
        }
    }

    /**
     * Two constructors that both fit two strings, to show which one the allocator prefers.
     */
    public static class Pair {
        public String made;

        public Pair(String a, String b) { made = "text"; }
        public Pair(Object a, String b) { made = "object"; }
    }

    public static class NoArgOnly {
        public NoArgOnly() { }
    }

    public static class ContextOnly {
        public ContextOnly(String context) { }
    }

    public static class Throwing {
        public Throwing(String context) throws SynchronizationException {
            if (context.equals("checked"))
                throw new SynchronizationException("no");
            throw new IllegalStateException("bad");
        }
    }

    public static class BadStatics {
        /**
         * Class initialisation fails with NumberFormatException, so loading this class fails.
         */
        static int value = Integer.parseInt("x");
    }

    /**
     * An interface can't be instantiated, and getInfoFor reports it with -10151.
     */
    public interface Empty { }

    private static ClassInfo info(Class<?> c) {
        return ClassInfo.getInfoFor(c.getName());
    }

    static void assertCode(int code, Executable call) {
        assertEquals(code, assertThrows(FatalException.class, call).getErrorCode());
    }

    @Test
    void constructsWithTheContextOrWithNoArguments() throws Throwable {
        // A String context picks the CharSequence constructor, and an Integer fits only the Object
        // one; an Object array spreads into separate arguments, and the most specific match,
        // (String, String), wins.
        assertEquals("text", ((Script) info(Script.class).alloc("ctx")).made);
        assertEquals("object", ((Script) info(Script.class).alloc(Integer.valueOf(1))).made);
        assertEquals("text", ((Pair) info(Pair.class).alloc(new Object[] {"a", "b"})).made);
        // With no fitting one-argument constructor, the no-argument one is used.
        assertTrue(info(NoArgOnly.class).alloc("ctx") instanceof NoArgOnly);
        // getInfoFor caches, so it returns the same ClassInfo for a class name.
        assertSame(info(Script.class), info(Script.class));
    }

    @Test
    void invokeChoosesTheWidestOverloadThatFits() throws Throwable {
        Script s = new Script();
        MethodInfo call = info(Script.class).getPublicMethod("call");
        // getNumParms reports the largest parameter count among the overloads, here 2.
        assertEquals(2, call.getNumParms());
        call.invoke(s, new Object[] {"a", 2}, new long[2]);
        assertEquals("call(String, Integer)", s.called);
        // "b" doesn't fit Integer, so the one-String overload runs and the extra argument is
        // dropped.
        call.invoke(s, new Object[] {"a", "b"}, new long[2]);
        assertEquals("call(String)", s.called);
        // An Integer is unboxed to fit call(int), and that void method gives a null return type
        // below.
        call.invoke(s, new Object[] {7}, new long[1]);
        assertEquals("call(int)", s.called);
        assertNull(call.getRetType(new Object[] {7}));
        assertEquals(int.class, info(Script.class).getPublicMethod("counted").getRetType(new Object[0]));
        // A Long fits no overload, which fails with -10362; invoking counted, which returns int,
        // fails with -10402.
        assertCode(-10362, () -> call.invoke(s, new Object[] {7L}, new long[1]));
        assertCode(-10402, () -> info(Script.class).getPublicMethod("counted").invoke(s, new Object[0], new long[0]));
        // A checked SynchronizationException from the script passes out as itself, with its
        // message.
        SynchronizationException e = assertThrows(SynchronizationException.class,
            () -> info(Script.class).getPublicMethod("fail").invoke(s, new Object[0], new long[0]));
        assertEquals("refused", e.getMessage());
    }

    @Test
    void inoutValuesAreWrittenBackToTheServersVariables() throws Throwable {
        String[] types = {"integer", "varchar", "nvarchar", "binary", "timestamp"};
        long[] vars = new long[types.length];
        // One server variable per type, with each handle lined up with the argument at the same
        // index.
        for (int i = 0; i < types.length; i++)
            vars[i] = MLStandIn.newVariable(types[i]);
        Object[] args = {new MLInOutInteger(41), new MLInOutStringUTF("a"), new MLInOutStringWChar("b"),
            new MLInOutByteArray(new byte[0]), Timestamp.valueOf("2021-01-01 00:00:00")};
        info(Script.class).getPublicMethod("update").invoke(new Script(), args, vars);
        String[] written = new String[types.length];
        for (int i = 0; i < types.length; i++)
            written[i] = MLStandIn.readVariable(vars[i]);
        // The integer 41 comes back as 42, the bytes are read back as upper-case hex, and the
        // timestamp keeps its half second.
        assertArrayEquals(new String[] {"42", "a\u00fc", "wide", "0A0B", "2022-05-06 07:08:09.5"}, written);
    }

    @Test
    void failuresCarryTheirErrorCodes() {
        // An unknown class fails with -10127 and, as the last check shows, carries the class name
        // as its first argument.
        assertCode(-10127, () -> ClassInfo.getInfoFor("no.such.Script"));
        assertCode(-10149, () -> info(BadStatics.class));
        assertCode(-10151, () -> info(Empty.class));
        assertCode(-10128, () -> info(Script.class).getPublicMethod("missing"));
        // No constructor takes an Integer and there is no no-argument one, which gives -10153; a
        // runtime exception from a constructor gives -10154, while a checked
        // SynchronizationException passes through.
        assertCode(-10153, () -> info(ContextOnly.class).alloc(Integer.valueOf(1)));
        assertCode(-10154, () -> info(Throwing.class).alloc("runtime"));
        assertThrows(SynchronizationException.class, () -> info(Throwing.class).alloc("checked"));
        FatalException e = assertThrows(FatalException.class, () -> ClassInfo.getInfoFor("no.such.Script"));
        assertEquals("no.such.Script", e.getArgs()[0]);
    }
}
