/*
 * Stand-in for the host platform's resources: no translations.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String module) {
        return text;
    }
}
