/*
 * Writes a properties input to a temporary folder, runs MLStandInServer.main on it and checks the
 * log left behind. The log must start with the version and start lines, hold exactly one greeting
 * and a class-not-found error for the missing script, and end with the shutdown lines, so the
 * greet after stop adds nothing.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server's main on an input of its own. */
class StandInServerTest {
    /**
     * Script class that the input calls by class name; its one constructor takes the connection's
     * context.
     */
    public static class Greeter {
        private final com.sap.ml.script.DBConnectionContext _context;

        public Greeter(com.sap.ml.script.DBConnectionContext context) { _context = context; }

        /**
         * Reads the first insert of table T and sets the in-out string; with upload.1 and
         * sync.remote=r1 that gives hello ann from r1.
         */
        public void greet(InOutString text, com.sap.ml.script.UploadData upload) throws Exception {
            java.sql.ResultSet rows = upload.getUploadedTableByName("T").getInserts();
            rows.next();
            text.setValue("hello " + rows.getString("name") + " from " + _context.getRemoteID());
        }

        /**
         * Asks the server to shut down, which leaves the Shutdown requested line in the log.
         */
        public void stop() { _context.getServerContext().shutdown(); }
    }

    @Test
    void runsItsInputAsTheServerDoes(@TempDir Path dir) throws Exception {
        Path input = dir.resolve("input.properties");
        String greeter = Greeter.class.getName();
        Files.writeString(input, String.join("\n", "server.name=test", "sync.remote=r1",
            "table.1=T||id:6:pk|name:4:nullable", "upload.1=T|insert|1|ann",
            "call.1=" + greeter + "|greet|inout-nvarchar:x|upload", "call.2=no.such.Script|run",
            "call.3=" + greeter + "|stop", "call.4=" + greeter + "|greet|inout-nvarchar:x|upload"));
        // Saved so the standard streams are put back after main, whatever it sets them to.
        PrintStream out = System.out;
        PrintStream err = System.err;
        // Empties the log of earlier tests, so the later takeLog holds only this run.
        MLStandIn.takeLog();
        try {
            MLStandInServer.main(new String[] {input.toString()});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String log = MLStandIn.takeLog();
        assertTrue(log.startsWith("I. " + new IMobilinkVer().getVersionStr() + "\nI. Server test started\n"), log);
        // Splitting with limit -1 yields one more piece than there are matches, so this counts
        // exactly one greeting.
        assertEquals(1, log.split("is now hello ann from r1\n", -1).length - 1, log);
        assertTrue(log.contains("E. [-10127] Class not found no.such.Script"), log);
        assertTrue(log.endsWith("I. Shutdown requested\nI. Synchronization of r1 ended\nI. Server test stopped\n"), log);
    }
}
