/*
 * Guest access cache, one entry per account.
 */
package kd.bos.openapi.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheUtils {
    public static final Map<String, Object> GUEST_ACCESS = new ConcurrentHashMap<>();

    public static void remove(String accountId) {
        GUEST_ACCESS.remove(accountId);
    }
}
