/*
 * Stand-in for the host platform's string helpers.
 */
package kd.bos.isc.util.misc;

public class StringUtil {
    public static String toString(Object value) {
        return String.valueOf(value);
    }
}
