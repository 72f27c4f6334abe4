/*
 * Stand-in for the host platform's database access, on H2 through JDBC; the system
 * property "db.url" may name another JDBC URL.
 */
package kd.bos.db;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.h2.tools.RunScript;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TXHandle;

public class DB {
    private static boolean created;

    public static synchronized Connection open() throws SQLException {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:mem:openapi;DB_CLOSE_DELAY=-1"));
        if (!created) {
            RunScript.execute(connection, new InputStreamReader(DB.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
            created = true;
        }
        return connection;
    }

    /**
     * The route and each parameter's name and type are ignored here, and all SQL goes to the one
     * database; the platform runs it on the database the route names.
     */
    public static void execute(DBRoute route, String sql, SqlParameter... params) {
        run(sql, Arrays.stream(params).map(p -> p.value).toArray());
    }

    // Runs in the thread's open transaction if any; gives a query's rows, null for an update.
    public static DynamicObjectCollection run(String sql, Object... values) {
        Connection open = TXHandle.connection();
        try (Connection own = open == null ? open() : null;
             PreparedStatement statement = (open == null ? own : open).prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            if (!statement.execute()) {
                return null;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ResultSet result = statement.getResultSet();
            while (result.next()) {
                DynamicObject row = new DynamicObject();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.set(result.getMetaData().getColumnLabel(i).toLowerCase(), result.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
