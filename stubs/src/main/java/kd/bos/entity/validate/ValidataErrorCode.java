/*
 * Stand-in for the host platform's validation error codes.
 */
package kd.bos.entity.validate;

public class ValidataErrorCode {
    public static final ValidataErrorCode AttTimeout = new ValidataErrorCode();
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
