/*
 * ACL models of the APIs, cached by URL.
 */
package kd.bos.openapi.base.acl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ApilAclManager {
    public static final Map<String, Object> ACL_MODELS = Collections.synchronizedMap(new HashMap<>());

    public static void removeApiAclModel(String url) {
        ACL_MODELS.remove(url);
    }
}
