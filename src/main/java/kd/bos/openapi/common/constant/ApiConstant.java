/*
 * Constants of the open API.
 */
package kd.bos.openapi.common.constant;

public interface ApiConstant {
    String OPERATIONFALSEMESSAGE = "操作失败";
}
