/*
 * Tests TimestampWithTimeZone parsing, printing, conversion and offset limits, spatial values with
 * an SRID prefix, and the build number against the version string.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

/** Timestamps with time zone, spatial values and the version: the parts with no native side. */
class ValuesTest {
    @Test
    void timestampWithTimeZoneParsesPrintsAndComparesOffsets() {
        com.sap.ml.script.TimestampWithTimeZone t =
            com.sap.ml.script.TimestampWithTimeZone.valueOf("2021-03-04 05:06:07.5 -05:30");
        // Both parts of a negative offset carry the sign.
        assertEquals(-5, t.getTimeZoneOffsetHours());
        assertEquals(-30, t.getTimeZoneOffsetMinutes());
        assertEquals("2021-03-04 05:06:07.5 -05:30", t.toString());
        // The ISO form with T and no zone reads at +00:00, and a missing fraction prints as .0.
        assertEquals("2021-03-04 05:06:07.0 +00:00",
            com.sap.ml.script.TimestampWithTimeZone.valueOf("2021-03-04T05:06:07").toString());
        assertEquals("2021-03-04 05:06:07.0 +01:00",
            com.sap.ml.script.TimestampWithTimeZone.valueOf("2021-03-04 05:06:07 +01:00").toString());
        // An offset with no sign counts as positive.
        assertEquals("2021-03-04 05:06:07.0 +12:30",
            com.sap.ml.script.TimestampWithTimeZone.valueOf("2021-03-04 05:06:07 12:30").toString());

        // Converts the com.sap.ml.script value to this package's class and keeps the offset;
        // equals then holds across both classes.
        TimestampWithTimeZone w = TimestampWithTimeZone.toTimestampWithTimeZone(t);
        assertEquals(-30, w.getTimeZoneOffsetMinutes());
        assertTrue(w.equals((Object) t));
        Timestamp plain = Timestamp.valueOf("2021-03-04 05:06:07.5");
        // Equality includes the offset: the same fields at -05:30 differ from a plain Timestamp,
        // while a conversion at offset zero equals it until the hours are set to 14.
        assertFalse(t.equals((Object) plain));
        TimestampWithTimeZone atZero = TimestampWithTimeZone.toTimestampWithTimeZone(plain);
        assertTrue(atZero.equals(plain));
        atZero.setTimeZoneOffsetHours(14);
        assertFalse(atZero.equals(plain));

        // A date with no time is rejected.
        assertThrows(IllegalArgumentException.class, () -> TimestampWithTimeZone.valueOf("2021-03-04"));
        assertThrows(IllegalArgumentException.class, () -> new TimestampWithTimeZone(121, 2, 4, 0, 0, 0, 0, 15, 0));
        // With the hours at 14, a minute value of -1 is refused; -15 hours is out of range, while
        // 14 was accepted above.
        assertThrows(IllegalArgumentException.class, () -> atZero.setTimeZoneOffsetMinutes(-1));
        assertThrows(IllegalArgumentException.class, () -> atZero.setTimeZoneOffsetHours(-15));
    }

    @Test
    void timestampStringPartsStripTheZoneOnly() {
        // Only the trailing offset goes; the fraction stays, and text with no offset is unchanged.
        assertEquals("2021-03-04 05:06:07.25", TimestampWithTimeZone.stripTimeZone("2021-03-04 05:06:07.25 +01:00"));
        assertEquals("2021-03-04 05:06:07", TimestampWithTimeZone.stripTimeZone("2021-03-04 05:06:07"));
        assertEquals("2021-03-04", TimestampWithTimeZone.getDatePart("2021-03-04 05:06:07 +01:00"));
        // getTimePart drops the fraction and any offset; getDatePart gives null for text without a
        // date.
        assertEquals("05:06:07", TimestampWithTimeZone.getTimePart("2021-03-04 05:06:07.5"));
        assertEquals("05:06:07", TimestampWithTimeZone.getTimePart("2021-03-04 05:06:07 +01:00"));
        assertNull(TimestampWithTimeZone.getDatePart("05:06:07"));
    }

    @Test
    void spatialValueKeepsSridBeforeItsBytes() {
        byte[] value = SpatialUtilities.createSpatialValue(4326, new byte[] {7, 8});
        // 4 bytes of SRID come before the 2 value bytes.
        assertEquals(6, value.length);
        assertEquals(4326, SpatialUtilities.getSRID(value));
        assertArrayEquals(new byte[] {7, 8}, SpatialUtilities.getBytes(value));
        // setSRID rewrites the prefix in place and accepts a negative SRID.
        SpatialUtilities.setSRID(value, -2);
        assertEquals(-2, SpatialUtilities.getSRID(value));
        assertArrayEquals(new byte[] {7, 8}, SpatialUtilities.getBytes(value));
    }

    @Test
    void buildNumberPrintsTheVersionOfGetVersionStr() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what main prints; System.out is restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            IBuildNum.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String version = printed.toString().trim();
        // The version must be four dot-separated numbers, matching the last word of getVersionStr.
        assertTrue(version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"), version);
        assertTrue(new IMobilinkVer().getVersionStr().endsWith(" " + version));
    }
}
