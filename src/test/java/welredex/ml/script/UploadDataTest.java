/*
 * Builds upload tables through MLStandIn's natives and reads them back as a script would. It
 * covers row sets per kind with their metadata, how resetData closes them, and how each column
 * type maps to a Java value and converts between getters.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;
import static welredex.ml.script.MLStandIn.*;
import static welredex.ml.script.ScriptCallTest.assertCode;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Upload data as the server hands it to a script: tables, row sets and typed getters. */
class UploadDataTest {
    /** A table of (name varchar nullable, id integer key), with two inserts, a delete and an update. */
    static long people() {
        long t = makeTable("PEOPLE", "2021-01-02 03:04:05.0", new String[] {"name", "id"},
            new int[] {4, 6}, new int[] {NULLABLE, PK | SIGNED});
        addUploadRow(t, INSERT_ROW, new String[] {"ann", "1"}, null);
        addUploadRow(t, DELETE_ROW, new String[] {"bob", "3"}, null);
        addUploadRow(t, INSERT_ROW, new String[] {null, "2"}, null);
        // An update passes the new values, then the old ones: name cyd now, cy before.
        addUploadRow(t, UPDATE_ROW, new String[] {"cyd", "4"}, new String[] {"cy", "4"});
        return t;
    }

    /**
     * Wraps the table handles in one array handle; the last argument is 1 here, and 0 is refused
     * with -10222 at the end of the first test.
     */
    static MLUploadData upload(long... tables) {
        return new MLUploadData(tables.length, makeTableArray(tables), 1);
    }

    @Test
    void tablesGiveTheirInsertsDeletesAndUpdates() throws Throwable {
        long all = makeTable("OTHER", null, new String[] {"v"}, new int[] {4}, new int[] {0});
        MLUploadData data = upload(all, people());
        assertEquals(2, data.getUploadedTables().length);
        UploadedTableData people = data.getUploadedTableByName("PEOPLE");
        assertEquals("PEOPLE", people.getName());
        // Table lookup is case-sensitive.
        assertNull(data.getUploadedTableByName("people"));

        ResultSet inserts = people.getInserts();
        assertTrue(inserts.next());
        assertEquals("ann", inserts.getString("name"));
        assertEquals(1, inserts.getInt(2));
        // Inserts come in the order they were added; the delete and the update between them are
        // not included.
        assertTrue(inserts.next());
        assertNull(inserts.getString(1));
        // wasNull reports on the last value read, here the null name.
        assertTrue(inserts.wasNull());
        assertEquals(2, inserts.getInt("id"));
        assertFalse(inserts.wasNull());
        assertFalse(inserts.next());
        // Past the last row, every getter throws.
        assertThrows(SQLException.class, () -> inserts.getInt(1));

        ResultSet deletes = people.getDeletes();
        // Delete rows keep only the key column, so there is no column 2.
        assertEquals(1, deletes.getMetaData().getColumnCount());
        assertEquals("id", deletes.getMetaData().getColumnName(1));
        assertTrue(deletes.next());
        assertEquals(3, deletes.getInt(1));
        assertThrows(SQLException.class, () -> deletes.getString(2));
        assertFalse(deletes.next());

        com.sap.ml.script.UpdateResultSet updates = people.getUpdates();
        assertTrue(updates.next());
        // Switches the current row to its old values; setNewRowValues switches back.
        updates.setOldRowValues();
        assertEquals("cy", updates.getString(1));
        updates.setNewRowValues();
        assertEquals("cyd", updates.getString(1));
        assertEquals(4, updates.getInt(2));
        assertFalse(updates.next());

        ResultSetMetaData meta = people.getMetaData();
        assertEquals(2, meta.getColumnCount());
        assertEquals(Types.INTEGER, meta.getColumnType(2));
        // Without NULLABLE a column reports columnNoNulls; of these two columns, only the key
        // column id is searchable.
        assertEquals(ResultSetMetaData.columnNullable, meta.isNullable(1));
        assertEquals(ResultSetMetaData.columnNoNulls, meta.isNullable(2));
        assertTrue(meta.isSearchable(2));
        assertFalse(meta.isSearchable(1));
        assertTrue(meta.isSigned(2));
        assertEquals("PEOPLE", meta.getTableName(1));
        // An unknown column name throws instead of returning a number.
        assertThrows(SQLException.class, () -> ((MLResultSetMetaData) meta).getColumnNumber("age"));

        // Drops the tables and closes the result sets handed out before.
        data.resetData();
        assertNull(data.getUploadedTables());
        assertTrue(inserts.isClosed());
        assertCode(-10222, () -> new MLUploadData(1, makeTableArray(new long[] {all}), 0));
    }

    @Test
    void everyColumnTypeIsReadAsItsJavaValue() throws Exception {
        // Text for CS types 1 to 18 in order, one column each, all with no flags.
        String[] values = {"2.5", "-9000000000", "0A0B", "text", "2021-03-04", "42", "1.5", "-3",
            "2021-03-04 05:06:07.5", "05:06:07", "4000000000", "65535", "w\u00fc",
            "33221100554477668899AABBCCDDEEFF", "00112233445566778899aabbccddeeff",
            "2021-03-04 05:06:07.5 -05:30", "2021-03-04 05:06:07 +01:00", "18446744073709551615"};
        String[] names = new String[18];
        int[] types = new int[18];
        for (int i = 0; i < 18; i++) {
            names[i] = "c" + (i + 1);
            types[i] = i + 1;
        }
        long t = makeTable("ALL", null, names, types, new int[18]);
        addUploadRow(t, INSERT_ROW, values, null);
        ResultSet row = upload(t).getUploadedTableByName("ALL").getInserts();
        assertTrue(row.next());
        String uuid = "00112233-4455-6677-8899-aabbccddeeff";
        // Type 14's hex has its first three groups byte-reversed (33221100 reads as 00112233), so
        // it gives the same UUID as type 15's; type 17 stays text and type 18 becomes a
        // BigDecimal.
        Object[] expected = {2.5, -9000000000L, null, "text", Date.valueOf("2021-03-04"), 42, 1.5f, (short) -3,
            Timestamp.valueOf("2021-03-04 05:06:07.5"), Time.valueOf("05:06:07"), 4000000000L, 65535, "w\u00fc",
            uuid, uuid, TimestampWithTimeZone.valueOf("2021-03-04 05:06:07.5 -05:30"), "2021-03-04 05:06:07 +01:00",
            new BigDecimal("18446744073709551615")};
        for (int i = 0; i < 18; i++) {
            // Column 3 is skipped because assertEquals on arrays compares references; its bytes
            // are checked below.
            if (i != 2)
                assertEquals(expected[i], row.getObject(i + 1), names[i]);
        }
        assertArrayEquals(new byte[] {10, 11}, (byte[]) row.getObject(3));
        assertTrue(row.getObject(16) instanceof TimestampWithTimeZone);
        assertEquals("2021-03-04 05:06:07.5 -05:30", row.getString(16));

        assertEquals("42", row.getString(6));
        assertEquals(-3, row.getLong(8));
        // The largest type-18 value does not fit a long, so getLong gives its bits as -1, while
        // getString and getDouble keep its size.
        assertEquals(-1, row.getLong(18));
        assertEquals("18446744073709551615", row.getString(18));
        assertEquals(18446744073709551615.0, row.getDouble(18));
        // A date read as a timestamp is at midnight.
        assertEquals(Timestamp.valueOf("2021-03-04 00:00:00"), row.getTimestamp(5));
        // Type 17's text serves the date, timestamp and time getters; the timestamp keeps its
        // +01:00 offset.
        assertEquals(Date.valueOf("2021-03-04"), row.getDate(17));
        assertEquals(TimestampWithTimeZone.valueOf("2021-03-04 05:06:07 +01:00"), row.getTimestamp(17));
        assertEquals(Time.valueOf("05:06:07"), row.getTime(17));
        // getTime drops the fraction .5.
        assertEquals(Time.valueOf("05:06:07"), row.getTime(9));
        // getBytes also gives the reordered UUID bytes, so the first is 0x00, not the 0x33
        // written.
        assertEquals((byte) 0x00, row.getBytes(14)[0]);
        assertTrue(row.getBoolean(4));
        // A date column refuses getLong, and column indexes start at 1.
        assertThrows(SQLException.class, () -> row.getLong(5));
        assertThrows(SQLException.class, () -> row.getInt(0));
    }
}
