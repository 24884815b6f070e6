// Replacement for the tax base module's JSON helper (utils.json flavour), on the platform's JSON serialization.
package kd.taxc.bdtaxr.common.utils.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;

public class JsonUtil {

    public static String toJson(Object value) {
        return SerializationUtils.toJsonString(value);
    }

    /** The inverse of toJson for a list of beans (Dates travel as epoch millis). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonList(String json, Class<T> elementType) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        T[] items = (T[]) SerializationUtils.fromJsonString(json, Array.newInstance(elementType, 0).getClass());
        return new ArrayList<>(Arrays.asList(items));
    }
}
