/*
 * The registered REST route handlers, by route.
 */
package kd.bos.open.v3.core.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouteRegistry {
    public static final Map<String, Object> HANDLERS = new ConcurrentHashMap<>();

    public static void clearHandlers() {
        HANDLERS.clear();
    }
}
