/*
 * authenticate admits only remote IDs starting with shop-. uploadOrders applies the uploaded
 * ORDERS inserts, then the updates with their new values, then the deletes by key. downloadOrders
 * upserts every order with qty times the price property, then deletes the orders with qty 0 from
 * the remote.
 */
package example;

import com.sap.ml.script.DBConnectionContext;
import com.sap.ml.script.DownloadTableData;
import com.sap.ml.script.InOutInteger;
import com.sap.ml.script.UpdateResultSet;
import com.sap.ml.script.UploadData;
import com.sap.ml.script.UploadedTableData;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Example script for the stand-in server (stubs/example/orders.properties): a shop's orders go
 * up into the consolidated database and come back down with their totals.
 */
public class OrderScript
{
    private final DBConnectionContext _context;

    public OrderScript(DBConnectionContext context)
    {
        _context = context;
    }

    /** Status 1000 lets a remote in, 4000 refuses it: only remotes named shop-... may synchronize. */
    public void authenticate(InOutInteger status, String remoteId)
    {
        status.setValue(remoteId.startsWith("shop-") ? 1000 : 4000);
    }

    /** Applies the uploaded inserts, updates and deletes of ORDERS to the consolidated database. */
    public void uploadOrders(UploadData upload) throws SQLException
    {
        Connection conn = _context.getConnection();
        UploadedTableData orders = upload.getUploadedTableByName("ORDERS");
        ResultSet inserts = orders.getInserts();
        try (PreparedStatement insert = conn.prepareStatement("insert into orders (id, item, qty) values (?, ?, ?)")) {
            while (inserts.next()) {
                insert.setInt(1, inserts.getInt("id"));
                insert.setString(2, inserts.getString("item"));
                insert.setInt(3, inserts.getInt("qty"));
                insert.executeUpdate();
            }
        }
        UpdateResultSet updates = orders.getUpdates();
        try (PreparedStatement update = conn.prepareStatement("update orders set item = ?, qty = ? where id = ?")) {
            while (updates.next()) {
                updates.setNewRowValues();
                update.setString(1, updates.getString("item"));
                update.setInt(2, updates.getInt("qty"));
                update.setInt(3, updates.getInt("id"));
                update.executeUpdate();
            }
        }
        ResultSet deletes = orders.getDeletes();
        try (PreparedStatement delete = conn.prepareStatement("delete from orders where id = ?")) {
            while (deletes.next()) {
                // Delete rows hold only the key columns, so column 1 is id.
                delete.setInt(1, deletes.getInt(1));
                delete.executeUpdate();
            }
        }
    }

    /**
     * Downloads every order with its total at the price of the script version's properties; an
     * order with no quantity left is deleted from the remote.
     */
    public void downloadOrders() throws SQLException
    {
        double price = Double.parseDouble(_context.getProperties().getProperty("price"));
        DownloadTableData orders = _context.getDownloadData().getDownloadTableByName("ORDERS");
        List<Integer> emptied = new ArrayList<>();
        PreparedStatement upsert = orders.getUpsertPreparedStatement();
        try (ResultSet rows = _context.getConnection().createStatement().executeQuery(
                 "select id, item, qty from orders order by id")) {
            while (rows.next()) {
                if (rows.getInt(3) == 0) {
                    emptied.add(rows.getInt(1));
                    continue;
                }
                upsert.setInt(1, rows.getInt(1));
                upsert.setString(2, rows.getString(2));
                upsert.setInt(3, rows.getInt(3));
                upsert.setDouble(4, rows.getInt(3) * price);
                upsert.executeUpdate();
            }
        }
        PreparedStatement delete = orders.getDeletePreparedStatement();
        for (int id : emptied) {
            delete.setInt(1, id);
            delete.executeUpdate();
        }
    }
}
