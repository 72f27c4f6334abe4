/*
 * API models cached by URL, and the URL cached under each API's id.
 */
package kd.bos.openapi.base.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Two synchronized maps shared by every caller: API models keyed by URL, and URLs keyed by API id,
 * each evicted by its own key.
 */
public class ApiUriModelCacheUtil {
    public static final Map<String, Object> API_MODELS = Collections.synchronizedMap(new HashMap<>());
    public static final Map<String, String> API_URIS = Collections.synchronizedMap(new HashMap<>());

    public static void removeApiModelCache(String url) {
        API_MODELS.remove(url);
    }

    public static void removeApiUriModelCache(String id) {
        API_URIS.remove(id);
    }

    /**
     * The id ends up mapped to url whether or not it had an entry before.
     */
    public static void removeAndSetApiUriModelCache(String id, String url) {
        removeApiUriModelCache(id);
        API_URIS.put(id, url);
    }
}
