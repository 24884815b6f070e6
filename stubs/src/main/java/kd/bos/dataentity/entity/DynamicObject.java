// Stand-in for the platform's dynamic data object: values by property name, paths, references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Store;

/**
 * Values are kept plain: a reference holds its id (Long) until it is read, then the object loaded from the
 * store; a multi-reference holds a MulBasedataDynamicObjectCollection; an entry a DynamicObjectCollection.
 * Names resolve as: exact key, then dotted path (through references, and through entries to their first
 * row), then "<reference>_id".
 */
public class DynamicObject extends DataEntityBase {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    /** Raw values by name (host use: the store reads and writes them). */
    public Map<String, Object> getValues() {
        return values;
    }

    /** True when name is a property of the type or has a value. */
    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String prop) {
        if (containsProperty(prop)) {
            return getDirect(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            String rest = prop.substring(dot + 1);
            if ("id".equals(rest) && type.getProperty(prop.substring(0, dot)) instanceof BasedataProp) {
                return get(prop.substring(0, dot) + "_id");
            }
            Object head = get(prop.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head != null && "id".equals(rest) ? head : null;
        }
        if (prop.endsWith("_id")) {
            Object raw = values.get(prop.substring(0, prop.length() - 3));
            return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
        }
        // Any name that resolves to nothing gives null in this stub, whereas the platform's
        // DynamicObject throws when asked for a property its type does not have.
        return null;
    }

    private Object getDirect(String name) {
        IDataEntityProperty p = type.getProperty(name);
        Object raw = values.get(name);
        if (p instanceof BasedataProp) {
            if (raw == null || raw instanceof DynamicObject) {
                return raw;
            }
            DynamicObject ref = Store.loadRef(((BasedataProp) p).getBaseEntityId(), raw);
            if (ref != null) {
                values.put(name, ref);
            }
            return ref;
        }
        if (raw == null && p instanceof MulBasedataProp) {
            raw = new MulBasedataDynamicObjectCollection(((MulBasedataProp) p).getItemType());
            values.put(name, raw);
        } else if (raw == null && p instanceof EntryProp) {
            raw = new DynamicObjectCollection(((EntryProp) p).getItemType());
            values.put(name, raw);
        } else if (raw == null && !values.containsKey(name) && p instanceof DynamicSimpleProperty) {
            return ((DynamicSimpleProperty) p).getDefaultValue();
        }
        return raw;
    }

    public void set(String prop, Object value) {
        IDataEntityProperty p = type.getProperty(prop);
        if ("id".equals(prop)) {
            value = value instanceof Number ? (Object) ((Number) value).longValue()
                    : value instanceof String && ((String) value).matches("-?\\d+") ? (Object) Long.valueOf((String) value) : value;
        } else if (p instanceof BasedataProp) {
            value = toId(value);
        } else if (p instanceof MulBasedataProp) {
            value = toMulBasedata((MulBasedataProp) p, value);
        } else if (p instanceof DateProp) {
            value = value instanceof Date || value == null ? value : toDate(value);
        } else if (p instanceof BooleanProp) {
            value = value == null ? null : toBoolean(value);
        } else if (value != null && p != null && p.getPropertyType() == BigDecimal.class) {
            value = toBigDecimal(value);
        }
        values.put(prop, value);
    }

    private static Object toId(Object value) {
        if (value instanceof Number) {
            long id = ((Number) value).longValue();
            return id == 0 ? null : (Object) id;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return s.isEmpty() || "0".equals(s) ? null : (s.matches("-?\\d+") ? (Object) Long.valueOf(s) : s);
        }
        return value;
    }

    private static MulBasedataDynamicObjectCollection toMulBasedata(MulBasedataProp p, Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return (MulBasedataDynamicObjectCollection) value;
        }
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(p.getItemType());
        Collection<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value
                : value == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(value);
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                item = ((DynamicObject) item).get("fbasedataid_id");
            }
            rows.addRef(item);
        }
        return rows;
    }

    public String getString(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String prop) {
        return toBigDecimal(get(prop)).longValue();
    }

    public int getInt(String prop) {
        return toBigDecimal(get(prop)).intValue();
    }

    public BigDecimal getBigDecimal(String prop) {
        return toBigDecimal(get(prop));
    }

    public boolean getBoolean(String prop) {
        return toBoolean(get(prop));
    }

    public Date getDate(String prop) {
        return toDate(get(prop));
    }

    public DynamicObject getDynamicObject(String prop) {
        return (DynamicObject) get(prop);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        return (DynamicObjectCollection) get(prop);
    }

    private static BigDecimal toBigDecimal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    private static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? DATE_FORMAT : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
