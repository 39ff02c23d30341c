/*
 * Server-wide services for scripts: opening new JDBC connections, adding and removing listeners
 * for shutdown and for error, warning and info log messages, triggering shutdown, and looking up
 * start-class instances and property sets by version and set name.
 */
package com.sap.ml.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

public interface ServerContext {
    public Connection makeConnection() throws SQLException;

    public void addShutdownListener(ShutdownListener listener);
    public void removeShutdownListener(ShutdownListener listener);

    public void addErrorListener(LogListener listener);
    public void removeErrorListener(LogListener listener);

    public void addWarningListener(LogListener listener);
    public void removeWarningListener(LogListener listener);

    public void addInfoListener(LogListener listener);
    public void removeInfoListener(LogListener listener);

    public void shutdown();

    public Object[] getStartClassInstances();

    public Properties getPropertiesByVersion(String version);

    public Properties getProperties(String propertySetName, String version);

    public Iterator getPropertySetNames(String version);

}
