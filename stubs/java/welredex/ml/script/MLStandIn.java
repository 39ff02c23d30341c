/*
 * Static natives build servers, tables, upload rows and variables on the native side and read back
 * its log, replies and downloaded rows. The flags are bits, so PK | SIGNED marks one column as
 * both.
 */
package welredex.ml.script;

/**
 * Stand-in for the synchronization server: the natives that set up the state of the stand-in's
 * native side (stubs/native/mlstandin.c) and read it back. Loading this class loads that library,
 * which also serves the native methods of this package.
 */
public class MLStandIn
{
    static
    {
        System.loadLibrary("mlstandin");
    }

    /* column flags of makeTable */
    public static final int PK = 1;
    public static final int NULLABLE = 2;
    public static final int SIGNED = 4;

    /* upload row kinds, as MLResultSet numbers its result sets */
    public static final int DELETE_ROW = MLResultSet.DELETE_RS;
    public static final int INSERT_ROW = MLResultSet.INSERT_RS;
    public static final int UPDATE_ROW = MLResultSet.UPDATE_RS;

    /**
     * Returns the handles MLServerContext takes: connection factory, property access and server
     * data. The factory hands out at most maxConnections connections at a time.
     */
    public static native long[] makeServer(String name, int maxConnections);
    public static native void addProperty(long propAccess, String setType, String setName, String key, String value);
    public static native boolean shutdownRequested(long serverData);
    /** What a connection's owner does on close: calls the factory's free function. */
    public static native void freeConnection(long freeFunc, long extConn);

    /** The server log written since the last call. */
    public static native String takeLog();
    /** The bytes of every replyNotify since the last call. */
    public static native byte[][] takeReplies();

    /**
     * Makes a table; csTypes are the CS types (1 to 19), flags are PK, NULLABLE and SIGNED. The
     * last download time is Timestamp text, or null.
     */
    public static native long makeTable(String name, String lastDownload, String[] columns, int[] csTypes, int[] flags);
    /** Values are text as the Java value classes print them, binary values as hex; null is SQL null. */
    public static native void addUploadRow(long table, int kind, String[] values, String[] oldValues);
    public static native long makeTableArray(long[] tables);
    /** Each downloaded row: "upsert" or "delete", then the text of every column. */
    public static native String[][] downloadedRows(long table);

    /** An INOUT variable of the server: integer, varchar, nvarchar, binary or timestamp. */
    public static native long newVariable(String type);
    public static native String readVariable(long variable);
}
