/*
 * Stand-in for the host platform's query service: an entity's fields, from the table of its name.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * The entity name is used as the table name, and any compare other than in acts as equality,
     * unlike on the platform.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        StringJoiner where = new StringJoiner(" and ", " where ", "");
        for (QFilter filter : filters) {
            where.add(filter.toSql(params));
        }
        return DB.run("select " + selectFields + " from " + entityName + where, params.toArray());
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
