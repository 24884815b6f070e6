// Replacement for the tax base module's emptiness check (null, "", empty collection, map or array).
package kd.taxc.bdtaxr.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class EmptyCheckUtils {
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
