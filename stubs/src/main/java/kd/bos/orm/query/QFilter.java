/*
 * Stand-in for the host platform's query filter.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    // The SQL condition, its values added to params in order.
    public String toSql(List<Object> params) {
        Collection<?> values = "in".equals(compare) ? (Collection<?>) value : Collections.singleton(value);
        params.addAll(values);
        return property + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
