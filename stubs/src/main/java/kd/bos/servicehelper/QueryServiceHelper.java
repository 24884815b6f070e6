// Stand-in for the platform's query service: flat rows projected on the fields asked.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * Row keys are the asked names (trimmed); a reference gives its id; an entry field ("entryentity.x")
 * gives one row per entry row. The rows of one query share one type.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        Set<String> keys = new LinkedHashSet<>();
        String entry = null;
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(entity);
        for (String key : fields.split(",")) {
            key = key.trim();
            if (!key.isEmpty()) {
                keys.add(key);
                int dot = key.indexOf('.');
                if (dot > 0 && entityType.getProperty(key.substring(0, dot)) instanceof EntryProp) {
                    entry = key.substring(0, dot);
                }
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String key : keys) {
            rowType.addProperty(new DynamicSimpleProperty(key, Object.class, null));
        }
        DynamicObjectCollection out = new DynamicObjectCollection(rowType);
        for (DynamicObject obj : Store.select(entity, filters, orderBy)) {
            List<DynamicObject> entryRows = entry == null ? Collections.<DynamicObject>singletonList(null)
                    : new ArrayList<>(obj.getDynamicObjectCollection(entry));
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(rowType);
                for (String key : keys) {
                    boolean inEntry = entry != null && key.startsWith(entry + ".");
                    row.set(key, inEntry && entryRow == null ? null
                            : Store.values(inEntry ? entryRow : obj, inEntry ? key.substring(entry.length() + 1) : key).get(0));
                }
                out.add(row);
            }
        }
        return out;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object pk) {
        return Store.load(entity, pk) != null;
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.select(entity, filters, null).isEmpty();
    }
}
