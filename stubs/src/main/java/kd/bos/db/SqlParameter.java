/*
 * Stand-in for the host platform's SQL parameter.
 */
package kd.bos.db;

public class SqlParameter {
    final Object value;

    public SqlParameter(String name, int type, Object value) {
        this.value = value;
    }
}
