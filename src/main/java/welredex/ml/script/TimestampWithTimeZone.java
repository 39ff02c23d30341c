/*
 * Adapts the base time-zone timestamp type: toTimestampWithTimeZone turns a java.sql.Timestamp
 * into this class, while stripTimeZone, getDatePart and getTimePart apply patterns to a timestamp
 * string to cut off the zone or pick out the date or time.
 */
package welredex.ml.script;

public class TimestampWithTimeZone extends com.sap.ml.script.TimestampWithTimeZone
{
    /**
     * Passes every field, including the zone offset as hours and minutes, straight to the base
     * constructor.
     */
    public TimestampWithTimeZone(int year, int month, int date, int hour,
            int minute, int second, int nano, int offsetHour, int offsetMinute) {
        super(year, month, date, hour, minute, second, nano, offsetHour, offsetMinute);
    }  

    /**
     * Package-private; outside the package, plain timestamps go through toTimestampWithTimeZone
     * instead.
     */
    TimestampWithTimeZone(java.sql.Timestamp timestamp) {
        super(timestamp);
    }
    
    public static TimestampWithTimeZone toTimestampWithTimeZone(java.sql.Timestamp timestamp) {
      // A base time-zone timestamp is rebuilt field by field, keeping its offset hours and
      // minutes.
      if (timestamp instanceof com.sap.ml.script.TimestampWithTimeZone)
        return new TimestampWithTimeZone(timestamp.getYear(),
                                         timestamp.getMonth(), 
                                         timestamp.getDate(),                            
                                         timestamp.getHours(),                               
                                         timestamp.getMinutes(),                             
                                         timestamp.getSeconds(),                             
                                         timestamp.getNanos(),                               
                                         ((com.sap.ml.script.TimestampWithTimeZone) timestamp).getTimeZoneOffsetHours(),
                                         ((com.sap.ml.script.TimestampWithTimeZone) timestamp).getTimeZoneOffsetMinutes());
      else if (timestamp instanceof TimestampWithTimeZone)
        return (TimestampWithTimeZone) timestamp;
      else
        return new TimestampWithTimeZone(timestamp);
    }
    
    /**
     * Cuts the string where the time zone match starts; the match includes the separating space.
     * With a match starting at index 19, the first 19 characters are returned.
     */
    static String stripTimeZone(String timestampString) {
        java.util.regex.Matcher matcher = _timezone_pattern.matcher(timestampString);
        // find(0) resets the matcher and scans from the start, so the first match decides the cut.
        if(matcher.find(0))
            return timestampString.substring(0, matcher.toMatchResult().start());
        else
            return timestampString;
    }

    /**
     * Returns whatever findPattern yields for the date pattern; getTimePart does the same with the
     * time pattern.
     */
    static String getDatePart(String timestampString) {
        return findPattern(_date_pattern, timestampString);
    }

    static String getTimePart(String timestampString) {
        return findPattern(_time_pattern, timestampString);
    }   
}
