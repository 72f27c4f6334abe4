/*
 * Stand-in for the host platform's error codes.
 */
package kd.bos.exception;

public enum BosErrorCode {
    systemError("%s");

    final String format;

    BosErrorCode(String format) {
        this.format = format;
    }
}
