/*
 * Timestamp subclass carrying a time-zone offset as separate signed hour and minute fields.
 * valueOf parses text with an optional fraction and offset into these fields,
 * toTimestampWithTimeZone gives a plain Timestamp a zero offset, and toString appends the offset
 * to the base text. Equality needs both the timestamp and the offset to match, with a plain
 * Timestamp counted as offset zero.
 */
package com.sap.ml.script;

import java.sql.Timestamp;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimestampWithTimeZone extends Timestamp {
    /**
     * Groups: 1-3 date, 4-6 time, 8 fraction digits, 11 offset sign, 12 offset hours, 13 offset
     * minutes; the offset may follow with or without a space.
     */
    protected static Pattern _timestamp_pattern = Pattern.compile ("\\A\\s*(\\d{4})-(\\d{2})-(\\d{2})[ T](\\d{2}):(\\d{2}):(\\d{2})(\\.(\\d+))?\\s*(( )?([-+])?(\\d+):(\\d\\d))?\\s*\\z");
    protected static Pattern _timezone_pattern = Pattern.compile ("( ([-+])?(\\d+):(\\d\\d))?\\s*\\z");
    protected static Pattern _time_pattern = Pattern.compile ("(\\d{2}):(\\d{2}):(\\d{2})");
    protected static Pattern _date_pattern = Pattern.compile ("(\\d{4})-(\\d{2})-(\\d{2})");

    private int _tz_hour;
    private int _tz_minute;

    public TimestampWithTimeZone(int year, int month, int day, int hour, int minute, 
        int second, int nanosecond, int hoursTZ, int minutesTZ)
    {
        super(year, month, day, hour, minute, second, nanosecond);
        // The offset is checked only after the base Timestamp is built; hours must lie in -14..14
        // and minutes in -59..59.
        if (minutesTZ < -59 || minutesTZ > 59 || hoursTZ < -14 || hoursTZ > 14)
           throw new IllegalArgumentException();  
        _tz_hour = hoursTZ;
        _tz_minute = minutesTZ;  
    }

    protected TimestampWithTimeZone(Timestamp ts) {
        // Copies the fields of ts, including nanoseconds, and assigns a zero offset.
        this(ts.getYear(), ts.getMonth(), ts.getDate(),
            ts.getHours(), ts.getMinutes(), ts.getSeconds(), ts.getNanos(),
            0, 0);
    }

    protected static String findPattern(Pattern pattern, String str) {
        Matcher matcher = pattern.matcher(str);
        if (matcher.find(0))
            return matcher.toMatchResult().group();
        else
            return null;
    }

    public static TimestampWithTimeZone valueOf(String ts)
    {      
        Matcher matcher = _timestamp_pattern.matcher(ts);
        // matches requires the whole string to fit; anything else falls through to
        // IllegalArgumentException.
        if (matcher.matches()) {
            MatchResult mr = matcher.toMatchResult();
            int year = Integer.parseInt(mr.group(1));
            int month = Integer.parseInt(mr.group(2));
            int date = Integer.parseInt(mr.group(3));
            int hour = Integer.parseInt(mr.group(4));
            int minute = Integer.parseInt(mr.group(5));
            int second = Integer.parseInt(mr.group(6));
            int nanos = 0;
            int nanosPrecision = 0;
            if (mr.group(8) != null) {
                nanosPrecision = mr.group(8).length();
                nanos = Integer.parseInt(mr.group(8));
            }
            String sign = mr.group(11);
            int hoursTZ = 0;
            int minutesTZ = 0;
            if (mr.group(12) != null)
                hoursTZ = Integer.parseInt(mr.group(12));
            if (mr.group(13) != null)
                minutesTZ = Integer.parseInt(mr.group(13));
            // A minus sign negates both parts, so "-05:30" yields hours -5 and minutes -30.
            if (sign != null  &&  sign.equals("-")) {
                hoursTZ = -hoursTZ;
                minutesTZ = -minutesTZ;
            }
            // scale the fractional digits up to nanoseconds
            for (int i = nanosPrecision; i < 9; ++i)
                nanos *= 10;
            // With fraction ".25", precision 2 scales 25 to 250000000 ns; the year is passed as
            // Y-1900 and the month shifted to 0..11, as the deprecated Timestamp constructor
            // expects.
            return new TimestampWithTimeZone(year-1900, month-1, date, hour, minute, 
                second, nanos, hoursTZ, minutesTZ);
        }
        // not a valid TIMESTAMP string
        throw new IllegalArgumentException();
    }

    public int getTimeZoneOffsetHours() {
        return _tz_hour;
    }

    public void setTimeZoneOffsetHours(int offset) {
        if (offset < -14 || offset > 14)
           throw new IllegalArgumentException();  
        _tz_hour = offset;
    }

    public int getTimeZoneOffsetMinutes() {
        return _tz_minute;
    }

    public void setTimeZoneOffsetMinutes(int offset) {
        // Accepts only 0..59; negative values throw IllegalArgumentException.
        if (offset < 0 || offset > 59)
           throw new IllegalArgumentException();  
        _tz_minute = offset;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Timestamp)) {
            return false;
        }
        return this.equals((Timestamp) obj);
    }

    public boolean equals(Timestamp ts) {
        if (ts == null) {
            return false;
        } else {
            if (this == ts) {
                return true;
            } else {
                int ts_hour = 0;
                int ts_minute = 0;
                // A plain Timestamp has no offset, so it is compared as offset 0:00.
                if (ts instanceof TimestampWithTimeZone) {
                    TimestampWithTimeZone tsz = (TimestampWithTimeZone) ts;
                    ts_hour = tsz.getTimeZoneOffsetHours();
                    ts_minute = tsz.getTimeZoneOffsetMinutes();
                }
                // super.equals compares the time including nanoseconds; the offsets must then
                // match field by field, so equal times with different offsets are unequal.
                return super.equals(ts)
                    && getTimeZoneOffsetMinutes() == ts_minute
                    && getTimeZoneOffsetHours() == ts_hour;
            }
        }
    }
    /* 
     * This function is used to assure that a timestamp is of the class TimestampWithTimeZone.
     * It will return the timestamp object unmodified if it already is of this class, otherwise
     * it creates a new TimestampWithTimeZone object based on it.
     */
    public static TimestampWithTimeZone toTimestampWithTimeZone(Timestamp ts) {
        // An existing instance is returned as is, not copied, so later offset changes affect the
        // caller's object.
        if (ts instanceof TimestampWithTimeZone)
            return (TimestampWithTimeZone) ts;
        else
            return new TimestampWithTimeZone(ts);
    }

    public String toString() {
        // The sign comes from whichever part is negative, and both parts print as absolute,
        // zero-padded values: hours -5, minutes -30 give " -05:30"; hours 0, minutes -30 give "
        // -00:30".
        int tzMinute = Math.abs(_tz_minute);
        return super.toString()
            + " "
            + (_tz_hour < 0 || _tz_minute < 0 ? "-" : "+") + (Math.abs(_tz_hour)<10 ? "0" : "")
            + Math.abs(_tz_hour) + ":" + (tzMinute<10 ? "0" : "") + tzMinute ;
    }
}
