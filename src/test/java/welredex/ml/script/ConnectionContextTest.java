/*
 * Tests MLDBConnectionContext against the server built by ServerContextTest.context(1). The
 * context opens one connection lazily and keeps it until fini, and it exposes its version, IDs,
 * properties and network data. It also builds download data whose per-table prepared statements
 * record upserts and deletes. MLStandIn's helpers create the tables, upload rows and property
 * sets, and they read back what the statements downloaded.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ml.script.MLStandIn.*;
import static welredex.ml.script.ScriptCallTest.assertCode;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The connection context of a synchronization: its connection, its properties and its download data. */
class ConnectionContextTest {
    /**
     * This line must run before the handles line, because context(1) is what fills
     * ServerContextTest.handles; swapping the two lines would copy a null array.
     */
    static MLServerContext sc = ServerContextTest.context(1);
    static long[] handles = ServerContextTest.handles;

    static {
        // A named in-memory H2 database with DB_CLOSE_DELAY=-1 lives until the JVM ends, so every
        // connection the tests open sees the same database.
        MLStandInDriver.setConsolidatedURL("jdbc:h2:mem:consolidated;DB_CLOSE_DELAY=-1");
    }

    /**
     * Checks the exact SQLException text, because the statement's checks report the failing
     * parameter number in it.
     */
    static void assertMessage(String message, Executable call) {
        assertEquals(message, assertThrows(SQLException.class, call).getMessage());
    }

    @Test
    void contextOpensItsConnectionOnceUntilFini() throws Exception {
        // Gives version v1 the property k=v, which the context's getProperties shows later.
        addProperty(handles[1], "ScriptVersion", "v1", "k", "v");
        MLNetworkData network = new MLNetworkData(new String[0], new String[0], null, false, false, false);
        MLDBConnectionContext ctx = new MLDBConnectionContext(sc, "jdbc:joinodbc:0x1:0x0:0x0", "v1", "remote", "session",
            0, 0, 1, network);
        Connection conn = ctx.getConnection();
        assertSame(conn, ctx.getConnection());
        assertTrue(conn.createStatement().executeQuery("select 1").next());
        assertEquals("v1", ctx.getVersion());
        assertEquals("remote", ctx.getRemoteID());
        assertEquals("session", ctx.getSessionID());
        assertEquals("v", ctx.getProperties().getProperty("k"));
        assertSame(network, ctx.getNetworkData());
        assertSame(sc, ctx.getServerContext());
        assertNull(ctx.getDownloadData());
        // fini closes the cached connection and forgets it, so the next getConnection opens a
        // fresh one.
        ctx.fini();
        assertTrue(conn.isClosed());
        assertNotSame(conn, ctx.getConnection());
        // An empty URL makes getConnection throw FatalException with code -10160 rather than an
        // SQLException.
        assertCode(-10160, new MLDBConnectionContext(sc, "", "v1", "r", "s", 0, 0, 1, network)::getConnection);
    }

    @Test
    void serverConnectionsGoBackToTheFactoryOnClose() throws Exception {
        Connection first = sc.makeConnection();
        assertTrue(first.createStatement().executeQuery("select 1").next());
        // The server was made with one connection allowed, so a second connection fails with
        // -10159 while the first is open, and closing the first frees the slot again.
        assertCode(-10159, sc::makeConnection);
        first.close();
        sc.makeConnection().close();
    }

    @Test
    void downloadStatementsKeepUpsertAndDeleteRows() throws Exception {
        // The columns are label, id and n; id is the key column, label may be null, and n takes
        // neither flag.
        long t = makeTable("ITEMS", "2021-01-02 03:04:05.0", new String[] {"label", "id", "n"},
            new int[] {4, 6, 12}, new int[] {NULLABLE, PK, 0});
        // An uploaded row with id 9, which the last upsert below repeats; that upsert returns 0
        // and is not downloaded.
        addUploadRow(t, INSERT_ROW, new String[] {"up", "9", "1"}, null);
        long times = makeTable("TIMES", null, new String[] {"at"}, new int[] {10}, new int[] {PK});
        // With two tables given, the download data holds one table object per table, in the order
        // of the array.
        MLDBConnectionContext ctx = new MLDBConnectionContext(sc, "", "v1", "r", "s", 2,
            makeTableArray(new long[] {t, times}), handles[2], null);
        DownloadData data = (DownloadData) ctx.getDownloadData();
        com.sap.ml.script.DownloadTableData items = data.getDownloadTableByName("ITEMS");
        assertSame(items, data.getDownloadTables()[0]);
        assertNull(data.getDownloadTableByName("OTHER"));
        assertEquals("ITEMS", items.getName());
        assertEquals(Timestamp.valueOf("2021-01-02 03:04:05"), items.getLastDownloadTime());
        assertEquals(3, items.getMetaData().getColumnCount());

        PreparedStatement upsert = items.getUpsertPreparedStatement();
        upsert.setString(1, "a");
        upsert.setString(2, "7");
        upsert.setLong(3, 40000);
        // A successful execute leaves every parameter unset, so all three are set again for the
        // next row.
        assertEquals(1, upsert.executeUpdate());
        upsert.setNull(1, Types.VARCHAR);
        upsert.setInt(2, 8);
        upsert.setInt(3, 0);
        assertEquals(1, upsert.executeUpdate());

        upsert.setInt(2, 1);
        upsert.setInt(3, 1);
        // A failed execute, and the refused second set below, also leave every parameter unset;
        // that is why parameter 2 can be set afresh just after each.
        assertMessage("Parameter 1 has not been set.", upsert::executeUpdate);
        upsert.setInt(2, 1);
        assertMessage("Parameter 2 can not be set twice.", () -> upsert.setInt(2, 2));
        upsert.setString(1, "x");
        upsert.setNull(2, Types.INTEGER);
        upsert.setInt(3, 1);
        assertMessage("Parameter 2 is not nullable.", upsert::executeUpdate);
        // n refuses -1 here and 65536 below, although 0 and 40000 passed earlier.
        assertMessage("Parameter 3 value is out of range for conversion.", () -> upsert.setInt(3, -1));
        upsert.clearParameters();
        assertMessage("Parameter 3 value is out of range for conversion.", () -> upsert.setLong(3, 65536));
        assertMessage("Cast not supported for parameter 2.", () -> upsert.setDate(2, java.sql.Date.valueOf("2021-01-01")));
        upsert.clearParameters();
        upsert.setString(1, "up");
        upsert.setInt(2, 9);
        upsert.setInt(3, 1);
        assertEquals(0, upsert.executeUpdate());

        ParameterMetaData params = upsert.getParameterMetaData();
        assertEquals(3, params.getParameterCount());
        assertEquals(Types.INTEGER, params.getParameterType(2));
        assertEquals(ParameterMetaData.parameterNullable, params.isNullable(1));

        PreparedStatement delete = items.getDeletePreparedStatement();
        // Asking for the delete statement resets and closes the upsert statement, because the
        // table holds one statement at a time.
        assertTrue(upsert.isClosed());
        // Only the key column id is a parameter of the delete statement.
        assertEquals(1, delete.getParameterMetaData().getParameterCount());
        delete.setInt(1, 7);
        assertEquals(1, delete.executeUpdate());
        delete.setNull(1, Types.INTEGER);
        assertEquals(1, delete.executeUpdate());
        // Delete rows carry only the key and return null for the other columns, and a null key
        // gives an all-null row. The upsert of uploaded row 9 does not appear.
        assertArrayEquals(new String[][] {{"upsert", "a", "7", "40000"}, {"upsert", null, "8", "0"},
            {"delete", null, "7", null}, {"delete", null, null, null}}, downloadedRows(t));
        PreparedStatement at = data.getDownloadTableByName("TIMES").getUpsertPreparedStatement();
        at.setString(1, "05:06:07");
        // TIMES has its own statement, so using it leaves the ITEMS delete statement open until
        // fini.
        assertEquals(1, at.executeUpdate());
        assertArrayEquals(new String[][] {{"upsert", "05:06:07"}}, downloadedRows(times));

        ctx.fini();
        // fini resets every table's statement and drops the table list, and closing a statement
        // that is already closed still doesn't throw.
        assertTrue(delete.isClosed());
        delete.close();
        assertNull(data.getDownloadTables());
        // A download handle of 0 makes getDownloadData fail with -10221.
        assertCode(-10221, new MLDBConnectionContext(sc, "", "v1", "r", "s", 1,
            makeTableArray(new long[] {t}), 0, null)::getDownloadData);
    }
}
