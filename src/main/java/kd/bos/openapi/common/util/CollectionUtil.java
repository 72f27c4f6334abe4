/*
 * Null-safe emptiness check.
 */
package kd.bos.openapi.common.util;

/**
 * True for a null array or one with no elements.
 */
public class CollectionUtil {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
