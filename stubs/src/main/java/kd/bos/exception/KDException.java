/*
 * Stand-in for the host platform's exception.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(Throwable cause, BosErrorCode errorCode, Object... args) {
        super(String.format(errorCode.format, args), cause);
    }
}
