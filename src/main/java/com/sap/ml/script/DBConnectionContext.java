/*
 * Gives a script a JDBC connection plus its server context, version, remote ID, properties, and
 * download and network data.
 */
package com.sap.ml.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface DBConnectionContext {
    public Connection getConnection() throws SQLException;

    public ServerContext getServerContext();

    public String getVersion();

    public String getRemoteID();

    public Properties getProperties();

    public DownloadData getDownloadData();

    public NetworkData getNetworkData();
}
