// Form host internal: typed access to the parsed metadata maps of forms (see the format comment in Meta).
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormMeta {
    private FormMeta() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.<String, Object>emptyMap();
    }

    public static List<String> strings(Object o) {
        List<String> list = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                list.add(String.valueOf(e));
            }
        }
        return list;
    }

    public static String str(Object o) {
        return o == null ? null : o.toString();
    }

    /** The field declarations of a form or entity: field key -> declaration. */
    public static Map<String, Object> fields(Map<String, Object> meta) {
        return new LinkedHashMap<>(map(meta.get("fields")));
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
