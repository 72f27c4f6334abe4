/*
 * Stand-in for the host platform's transaction handle: joins the thread's open transaction, else
 * opens one that close commits, or rolls back once marked.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<TXHandle> OPEN = new ThreadLocal<>();
    private final TXHandle outer = OPEN.get();
    private final Connection connection;
    private boolean rollback;

    TXHandle() {
        if (outer != null) {
            connection = outer.connection;
            return;
        }
        try {
            connection = DB.open();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        OPEN.set(this);
    }

    public static Connection connection() {
        return OPEN.get() == null ? null : OPEN.get().connection;
    }

    public void markRollback() {
        (outer == null ? this : outer).rollback = true;
    }

    @Override
    public void close() {
        if (outer != null) {
            return;
        }
        OPEN.set(null);
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
