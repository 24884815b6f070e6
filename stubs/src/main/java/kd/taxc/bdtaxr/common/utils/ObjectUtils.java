// Replacement for the tax base module's object emptiness check.
package kd.taxc.bdtaxr.common.utils;

import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

public class ObjectUtils {
    /** True for null, an empty string, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return EmptyCheckUtils.isEmpty(value);
    }
}
