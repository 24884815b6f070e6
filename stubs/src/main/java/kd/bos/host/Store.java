// Stand-in for the platform's business database: rows per table in memory, journaled for transactions.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * A table is an entity's "table" (default its id). Stored values are plain: reference = Long id,
 * multi-reference = List of ids, entry = List of row maps (each with "id" and "seq"), dates = Date.
 * Writes made inside a transaction (TX) are journaled so that a rollback undoes them.
 */
public class Store {

    /**
     * Tables are shared by all threads but transactions are kept per thread, so a write made
     * inside another thread's open transaction is visible at once and disappears again if that
     * transaction rolls back. A transactional database instead hides uncommitted writes from other
     * sessions.
     */
    private static final Map<String, LinkedHashMap<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static final ThreadLocal<Deque<Tx>> TXS = ThreadLocal.withInitial(ArrayDeque::new);

    /** A transaction: the undo journal of the writes made in it. */
    public static final class Tx {
        private final List<Object[]> undo = new ArrayList<>();
        private boolean rollback;

        public void markRollback() {
            rollback = true;
        }
    }

    public static synchronized void reset() {
        TABLES.clear();
    }

    /** A new id (global, increasing). */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static String tableOf(String entity) {
        Map<String, Object> meta = Meta.get(entity);
        Object table = meta == null ? null : meta.get("table");
        return table == null ? entity : table.toString();
    }

    // ---- transactions -------------------------------------------------------------------------

    /** The innermost transaction of this thread, or null. */
    public static Tx currentTx() {
        return TXS.get().peek();
    }

    public static Tx beginTx() {
        Tx tx = new Tx();
        TXS.get().push(tx);
        return tx;
    }

    /** Ends tx (the innermost one): undoes its writes when it was marked for rollback. */
    public static synchronized void endTx(Tx tx) {
        TXS.get().remove(tx);
        if (tx.rollback) {
            for (int i = tx.undo.size() - 1; i >= 0; i--) {
                Object[] u = tx.undo.get(i);
                LinkedHashMap<Long, Map<String, Object>> t = table((String) u[0]);
                if (u[2] == null) {
                    t.remove(u[1]);
                } else {
                    t.put((Long) u[1], (Map<String, Object>) u[2]);
                }
            }
        }
    }

    // ---- raw rows -----------------------------------------------------------------------------

    private static LinkedHashMap<Long, Map<String, Object>> table(String table) {
        return TABLES.computeIfAbsent(table.toLowerCase(), k -> new LinkedHashMap<>());
    }

    /** Copies of all rows of a table, in storage order. */
    public static synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table).values()) {
            out.add(copy(row));
        }
        return out;
    }

    /** A copy of the row with this id, or null. */
    public static synchronized Map<String, Object> get(String table, Object id) {
        Long key = toLong(id);
        Map<String, Object> row = key == null ? null : table(table).get(key);
        return row == null ? null : copy(row);
    }

    /** Inserts or replaces the row under its "id". */
    public static synchronized void put(String table, Map<String, Object> row) {
        Long id = toLong(row.get("id"));
        Map<String, Object> old = table(table).put(id, copy(row));
        journal(table, id, old);
    }

    public static synchronized boolean remove(String table, Object id) {
        Long key = toLong(id);
        Map<String, Object> old = table(table).remove(key);
        if (old != null) {
            journal(table, key, old);
        }
        return old != null;
    }

    private static void journal(String table, Long id, Map<String, Object> old) {
        Tx tx = currentTx();
        if (tx != null) {
            tx.undo.add(new Object[]{table, id, old});
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) v) {
                    list.add(item instanceof Map ? copy((Map<String, Object>) item) : item);
                }
                v = list;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            out.put(e.getKey(), v);
        }
        return out;
    }

    private static Long toLong(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        String s = id == null ? "" : id.toString().trim();
        return s.matches("-?\\d+") ? Long.valueOf(s) : null;
    }

    // ---- objects ------------------------------------------------------------------------------

    /** The object of entity with this id (complete, entries included), or null. */
    public static DynamicObject load(String entity, Object id) {
        Map<String, Object> row = get(tableOf(entity), id);
        return row == null || !belongs(entity, row) ? null : toObject(EntityMetadataCache.getDataEntityType(entity), row);
    }

    /** True when the row of a shared table matches the entity's metadata "where" values. */
    private static boolean belongs(String entity, Map<String, Object> row) {
        Map<String, Object> meta = Meta.get(entity);
        Object where = meta == null ? null : meta.get("where");
        if (where instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) where).entrySet()) {
                if (!same(row.get(e.getKey()), e.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The referenced object, or null when the id is empty or has no row. */
    public static DynamicObject loadRef(String entity, Object id) {
        return id == null ? null : load(entity, id);
    }

    /** Objects of entity matching every filter, ordered by "f1 desc, f2" when orderBy is given. */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> out = new ArrayList<>();
        for (Map<String, Object> row : rows(tableOf(entity))) {
            DynamicObject obj = belongs(entity, row) ? toObject(type, row) : null;
            if (obj != null && matches(filters, obj)) {
                out.add(obj);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> compare(values(a, words[0]).get(0), values(b, words[0]).get(0));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            out.sort(order);
        }
        return out;
    }

    private static boolean matches(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            IDataEntityProperty p = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (p instanceof EntryProp && v instanceof List) {
                DynamicObjectType itemType = ((EntryProp) p).getItemType();
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
                for (Object item : (List<Object>) v) {
                    rows.add(toObject(itemType, (Map<String, Object>) item));
                }
                obj.getValues().put(e.getKey(), rows);
            } else if (p instanceof MulBasedataProp) {
                obj.set(e.getKey(), v);
            } else {
                obj.getValues().put(e.getKey(), v);
            }
        }
        return obj;
    }

    /** Writes obj into its entity's table (insert when its id is empty or new, else merge). */
    public static synchronized void save(DynamicObject obj) {
        String table = tableOf(obj.getDynamicObjectType().getName());
        if (toLong(obj.getPkValue()) == null || toLong(obj.getPkValue()) == 0L) {
            obj.set("id", newId());
        }
        Map<String, Object> row = get(table, obj.getPkValue());
        row = row == null ? new LinkedHashMap<>() : row;
        row.putAll(toRow(obj));
        put(table, row);
    }

    private static Map<String, Object> toRow(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof MulBasedataDynamicObjectCollection) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    ids.add(r.get("fbasedataid_id"));
                }
                v = ids;
            } else if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                int seq = 0;
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    Long id = toLong(r.getPkValue());
                    if (id == null || id == 0L) {
                        r.set("id", newId());
                    }
                    r.set("seq", ++seq);
                    rows.add(toRow(r));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            row.put(e.getKey(), v);
        }
        return row;
    }

    // ---- values -------------------------------------------------------------------------------

    /** The plain values at a path of obj; a path through entry or multi-reference rows gives one per row. */
    public static List<Object> values(DynamicObject obj, String path) {
        List<Object> out = new ArrayList<>();
        collect(obj, path, out);
        return out;
    }

    private static void collect(DynamicObject obj, String path, List<Object> out) {
        int dot = path.indexOf('.');
        if (obj.containsProperty(path) || dot < 0) {
            Object v = obj.getDynamicObjectType().getProperty(path) instanceof BasedataProp ? obj.get(path + "_id") : obj.get(path);
            if (v instanceof MulBasedataDynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    out.add(r.get("fbasedataid_id"));
                }
                if (((DynamicObjectCollection) v).isEmpty()) {
                    out.add(null);
                }
            } else {
                out.add(v);
            }
            return;
        }
        String rest = path.substring(dot + 1);
        if ("id".equals(rest) && obj.getDynamicObjectType().getProperty(path.substring(0, dot)) instanceof BasedataProp) {
            out.add(obj.get(path));
            return;
        }
        Object head = obj.get(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
            for (DynamicObject r : (DynamicObjectCollection) head) {
                collect(r, rest, out);
            }
        } else if (head instanceof DynamicObject) {
            collect((DynamicObject) head, rest, out);
        } else {
            out.add(head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest) ? head : null);
        }
    }

    /** A value made comparable: references give their id, numbers a BigDecimal, enums their name. */
    public static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Enum || v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    /** Compares by value whatever the number type (5 = 5L = "5"), dates by time, booleans with "1"/"0"; nulls first. */
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = num(a);
            BigDecimal y = num(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    /** Equality by value as compare() does; an empty boolean equals false. */
    public static boolean same(Object a, Object b) {
        if (a == null && Boolean.FALSE.equals(b) || b == null && Boolean.FALSE.equals(a)) {
            return true;
        }
        return compare(a, b) == 0;
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v
                : v instanceof BigDecimal ? ((BigDecimal) v).signum() != 0
                : "1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim());
    }

    private static BigDecimal num(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }
}
