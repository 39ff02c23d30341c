/*
 * Holds one script connection's state: identifiers, version, server context and network data, plus
 * a JDBC connection and download data that are both created on first use. getConnection opens the
 * connection from the URL once and keeps returning it. getDownloadData builds an MLDownloadData
 * from the native table info only when there are tables. setDownloadData swaps in new table info
 * and drops the old download data so the next call rebuilds it, and fini closes and clears both.
 * No method here synchronizes.
 */
package welredex.ml.script;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

public class MLDBConnectionContext implements DBConnectionContext
{
    /**
     * Only stores its arguments; the two long values are handed unchanged to MLDownloadData when
     * download data is first built.
     */
    public MLDBConnectionContext(MLServerContext sc, 
                                 String conn_url,
                                 String conn_version,
                                 String remote_id,
                                 String session_id,
                                 int num_tables,
                                 long jta_table_info_array,
                                 long jvm, 
                                 MLNetworkData networkData)
    {
        _remote_id= remote_id;
        _session_id= session_id;
        _sc= sc;
        _conn_url= conn_url;
        _conn_version= conn_version;
        _num_tables= num_tables;
        _jta_table_info_array= jta_table_info_array;
        _network_data = networkData;
        
        _jvm= jvm;
    }

    /* closes the connection and releases the download data */
    void fini() throws SQLException 
    {
        // If close throws, the exception leaves before anything is cleared, so the download data
        // is not reset either.
        if (_conn!=null)
        {
            _conn.close();
            _conn=null;
        }
        if (_download_data!=null)
        {
            _download_data.resetData();
            _download_data=null;
        }
    }
    /* replaces the table info and drops the stale download data;
     * the connection is not affected. */
    void setDownloadData(int num_tables, long jta_table_info_array)
    {
        _num_tables= num_tables;
        _jta_table_info_array= jta_table_info_array;

        if (_download_data!=null)
        {
            _download_data.resetData();
            _download_data=null;
        }
    }

    public Connection getConnection()
    {
        // An empty URL fails every call with -10160 before any connection attempt.
        if (_conn_url.equals(""))
        {
            String[] args={};
            throw new FatalException("Unable to attach JDBC Connection!",-10160,args);
        }
        if (_conn==null)
        {
            try 
            {
                _conn= DriverManager.getConnection(_conn_url);
            }catch(Exception e)
            {
                String[] args={};
                // The cause goes only to standard error; the thrown exception carries no
                // arguments.
                e.printStackTrace();
                throw new FatalException("Unable to attach JDBC Connection!",-10160,args);
            }
        }
        return _conn;
    }

    public com.sap.ml.script.ServerContext getServerContext()
    {
        return _sc;
    }

    public String getVersion()
    {
        return _conn_version;
    }

    public String getRemoteID()
    {
        return _remote_id;
    }

    void setRemoteID(String remote_id)
    {
        _remote_id= remote_id;
    }

    
    public String getSessionID()
    {
        return _session_id;
    }

    public void setSessionID(String sessionID)
    {
        _session_id=sessionID;
    }
    
    void setNetworkData(MLNetworkData nd) {
        _network_data = nd;
    }
    
    public String getProperty(String key)
    {
        // Always returns null, whatever the key; getProperties serves real values.
        return null;
    }

    public Iterator getPropertyNames()
    {
        return null;
    }


    public Properties getProperties()
    {
        // Looked up from the server context by version on every call.
        return _sc.getPropertiesByVersion(_conn_version);
    }
    
    public DownloadData getDownloadData()
    {
        // With zero tables this returns null, for example until setDownloadData supplies a
        // positive count.
        if (_download_data==null && _num_tables>0)
        {
            _download_data= new MLDownloadData(_num_tables,_jta_table_info_array,_jvm);
        }
        return _download_data;
    }

    public com.sap.ml.script.NetworkData getNetworkData() {
      return _network_data;
    }
    
    private Connection _conn; /* the JDBC connection, opened on first use */
    private String _conn_url;
    private String _conn_version;
    private String _remote_id;
    private String _session_id;
    private MLServerContext _sc;
    private MLDownloadData _download_data;
    private int _num_tables;
    private long _jta_table_info_array;
    private long _jvm;
    private MLNetworkData _network_data;
}
