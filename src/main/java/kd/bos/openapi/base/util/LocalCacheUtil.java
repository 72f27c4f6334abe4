/*
 * Local cache regions by name; a class's region is named by the class.
 */
package kd.bos.openapi.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheUtil {
    public static final Map<String, Map<String, Object>> REGIONS = new ConcurrentHashMap<>();

    public static void clear(Class<?> type) {
        clear(type.getName());
    }

    public static void clear(String region) {
        REGIONS.remove(region);
    }
}
