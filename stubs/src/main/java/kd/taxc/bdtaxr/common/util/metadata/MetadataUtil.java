// Replacement for the tax base module's metadata helper: select list of an entity's declared fields.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.host.Meta;

public class MetadataUtil {
    /** "id" plus every field the entity's metadata declares (entry fields as entry.field). */
    @SuppressWarnings("unchecked")
    public static String getAllFieldToQuery(String entityNumber) {
        Set<String> names = new LinkedHashSet<>();
        names.add("id");
        Map<String, Object> meta = Meta.get(entityNumber);
        Object fields = meta == null ? null : meta.get("fields");
        if (fields instanceof Map) {
            for (Map.Entry<String, Object> field : ((Map<String, Object>) fields).entrySet()) {
                Map<String, Object> def = field.getValue() instanceof Map ? (Map<String, Object>) field.getValue() : null;
                if (def != null && "entry".equals(def.get("type")) && def.get("fields") instanceof Map) {
                    for (String sub : ((Map<String, Object>) def.get("fields")).keySet()) {
                        names.add(field.getKey() + "." + sub);
                    }
                } else {
                    names.add(field.getKey());
                }
            }
        }
        return String.join(",", names);
    }
}
