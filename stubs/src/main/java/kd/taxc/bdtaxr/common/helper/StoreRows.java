// Replacement for the tax base module's internal row helpers: store rows as maps, id lists.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class StoreRows {

    private StoreRows() {
    }

    /** Query rows as maps keyed by the given comma-separated field names. */
    public static List<Map<String, Object>> toMaps(DynamicObjectCollection rows, String fields) {
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String f : fields.split(",")) {
                map.put(f.trim(), row.get(f.trim()));
            }
            result.add(map);
        }
        return result;
    }

    /** Ids given as numbers or numeric texts, as Longs (nulls skipped). */
    public static List<Long> toLongs(Collection<?> ids) {
        List<Long> result = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                Long l = toLong(id);
                if (l != null) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    public static Long toLong(Object id) {
        if (id == null) {
            return null;
        }
        if (id instanceof DynamicObject) {
            return ((DynamicObject) id).getLong("id");
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String s = String.valueOf(id).trim();
        return s.isEmpty() ? null : Long.valueOf(s);
    }
}
