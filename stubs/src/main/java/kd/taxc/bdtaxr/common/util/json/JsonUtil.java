// Replacement for the tax base module's JSON helper (util.json flavour), on the platform's JSON serialization.
package kd.taxc.bdtaxr.common.util.json;

import kd.bos.dataentity.serialization.SerializationUtils;

public class JsonUtil {

    public static String toJson(Object value) {
        return SerializationUtils.toJsonString(value);
    }

    /** Whole numbers inside maps and lists come back as Long. */
    public static <T> T fromJson(String json, Class<T> type) {
        return json == null || json.trim().isEmpty() ? null : SerializationUtils.fromJsonString(json, type);
    }
}
