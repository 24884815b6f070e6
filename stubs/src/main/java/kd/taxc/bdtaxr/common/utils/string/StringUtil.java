// Replacement for the tax base module's null-safe string checks (utils.string flavour).
package kd.taxc.bdtaxr.common.utils.string;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
    public static boolean isBlank(String value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(String value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
