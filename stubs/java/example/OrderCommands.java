/*
 * Registers order-count: it replies with the orders row count, or logs a SQLException and sends
 * nothing.
 */
package example;

import com.sap.ml.script.ServerContext;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import welredex.ml.script.CommandHandlerRegistry;
import welredex.ml.script.CustomResponse;

/**
 * Example start class for the stand-in server: registers the user-defined command order-count,
 * which answers with the number of orders in the consolidated database.
 */
public class OrderCommands
{
    public OrderCommands(ServerContext context)
    {
        ((CommandHandlerRegistry) context).registerCommandHandler("order-count", state -> (handle, command, data) -> {
            try (Connection conn = context.makeConnection();
                 ResultSet count = conn.createStatement().executeQuery("select count(*) from orders")) {
                count.next();
                state.printToLog(command + " asked by handle " + handle);
                return new CustomResponse(handle, count.getInt(1) + " orders", data);
            } catch (SQLException e) {
                state.printToLog(command + " failed: " + e.getMessage());
                return null;
            }
        });
    }
}
