/*
 * Pushes a script's new INOUT values into server variables by native handle, with one method per
 * value type. Timestamps are split into fields in Java before the native call.
 */
package welredex.ml.script;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Writes the new value of an INOUT parameter into the server's variable at a native handle.
 */
public class NativeSQLData
{
    /**
     * The calendar's fields carry the value: month is 0-based, as Calendar has it.
     */
    public static void newTimestampValue(Timestamp value, Calendar calendar, long native_data)
    {
        // This sets the caller's calendar to the value, so the calendar's time zone decides the
        // fields, and the calendar is left changed afterwards.
        calendar.setTime(value);
        newTimestampValue(calendar.get(Calendar.YEAR),
                          calendar.get(Calendar.MONTH),
                          calendar.get(Calendar.DAY_OF_MONTH),
                          calendar.get(Calendar.HOUR_OF_DAY),
                          calendar.get(Calendar.MINUTE),
                          calendar.get(Calendar.SECOND),
                          value.getNanos(),
                          native_data);
    }

    private static native void newTimestampValue(int year, int month, int day, int hour,
                                                 int minute, int second, int nanos,
                                                 long native_data);
    public static native void newIntValue(int value, long native_data);
    public static native void newUTF8Value(String value, long native_data);
    public static native void newWCharValue(String value, long native_data);
    public static native void newBinaryValue(byte[] value, long native_data);
}
