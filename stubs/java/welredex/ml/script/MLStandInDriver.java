/*
 * Registers itself when the class loads. connect reads the URL's three 0x hex parts, opens the
 * consolidated URL and wraps the connection in a proxy. The proxy forwards every call, rethrows
 * the cause of invocation errors, and frees the server connection on the first close only.
 */
package welredex.ml.script;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the server's JDBC driver of jdbc:joinodbc:0x<handle>:0x<free function>:0x<connection>
 * URLs. It hands each connection on to the consolidated database set with setConsolidatedURL
 * (H2 here); closing the connection gives the server connection back through the free function
 * the URL names, unless that is 0.
 */
public class MLStandInDriver implements Driver
{
    static final String PREFIX = "jdbc:joinodbc:";
    private static volatile String s_consolidated_url;

    static
    {
        try {
            DriverManager.registerDriver(new MLStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void setConsolidatedURL(String url)
    {
        s_consolidated_url = url;
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String[] parts = url.substring(PREFIX.length()).split(":");
        long[] values = new long[3];
        for (int i = 0; i < 3; i++) {
            if (parts.length != 3 || !parts[i].startsWith("0x"))
                throw new SQLException("Not a jdbc:joinodbc:0x..:0x..:0x.. URL: " + url);
            values[i] = Long.parseUnsignedLong(parts[i].substring(2), 16);
        }
        if (s_consolidated_url == null)
            throw new SQLException("No consolidated database is set");
        Connection conn = DriverManager.getConnection(s_consolidated_url, info);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
                if (method.getName().equals("close") && values[1] != 0 && !conn.isClosed())
                    MLStandIn.freeConnection(values[1], values[2]);
                try {
                    return method.invoke(conn, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
