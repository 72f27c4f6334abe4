/*
 * Value conversions.
 */
package kd.bos.openapi.common.util;

import java.math.BigDecimal;

public class DataUtil {
    // The value as a long; what is no number gives 0.
    public static long l(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
