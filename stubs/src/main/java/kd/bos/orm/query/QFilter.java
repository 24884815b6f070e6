// Stand-in for the platform's query filter: (property, operator, value) conditions joined by and/or.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/**
 * Evaluated left to right: a.and(b).or(c) is (a and b) or c. A path through entry or multi-reference rows
 * matches when any row matches. Values compare by value (5 = 5L = "5"), dates by time.
 */
public class QFilter {

    private static final Pattern EXPR = Pattern.compile("\\s*(\\S+?)\\s*(!=|<>|>=|<=|=|>|<)\\s*(\\S+)\\s*");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private boolean constant;

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? null : cp.trim();
        this.value = value;
    }

    /** A simple "left op right" expression; a literal number on the left (e.g. "1 != 1") is a constant. */
    public static QFilter of(String expression) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        QFilter f = new QFilter(m.group(1), m.group(2), m.group(3).replaceAll("^'(.*)'$", "$1"));
        f.constant = m.group(1).matches("-?\\d+");
        return f;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The AND-ed conditions as simple filters (the filter itself when it holds an "or"). */
    public List<QFilter> recombine() {
        List<QFilter> out = new ArrayList<>();
        for (Object[] nest : nests) {
            if ("or".equals(nest[0])) {
                return new ArrayList<>(Collections.singletonList(this));
            }
        }
        QFilter simple = new QFilter(property, cp, value);
        simple.constant = constant;
        out.add(simple);
        for (Object[] nest : nests) {
            out.addAll(((QFilter) nest[1]).recombine());
        }
        return out;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** True when obj satisfies this filter (host use). */
    public boolean test(DynamicObject obj) {
        // Each object is tested in memory, with the combining rule described above the class. The
        // platform's ORM turns a filter into conditions of the SQL query instead of testing
        // objects one by one.
        boolean result = testSelf(obj);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(obj);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        if (constant) {
            return compareOp(cp, property, value);
        }
        for (Object v : Store.values(obj, property)) {
            if (compareOp(cp.toLowerCase(), v, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean compareOp(String op, Object v, Object x) {
        switch (op) {
            case "=":
                return Store.same(v, x);
            case "!=":
            case "<>":
                return !Store.same(v, x);
            case "in":
                return in(v, x);
            case "not in":
                return !in(v, x);
            case "is not null":
                return v != null && !"".equals(v.toString().trim());
            case "is null":
                return v == null || "".equals(v.toString().trim());
            case "like":
                return v != null && like(v.toString(), String.valueOf(x));
            case "not like":
                return v == null || !like(v.toString(), String.valueOf(x));
            default:
                if (v == null || x == null) {
                    return false;
                }
                int c = Store.compare(v, x);
                return ">".equals(op) ? c > 0 : "<".equals(op) ? c < 0 : ">=".equals(op) ? c >= 0 : "<=".equals(op) && c <= 0;
        }
    }

    private static boolean in(Object v, Object values) {
        Collection<?> items = values instanceof Collection ? (Collection<?>) values
                : values != null && values.getClass().isArray() ? toList(values) : Collections.singletonList(values);
        for (Object item : items) {
            if (Store.same(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> toList(Object array) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            out.add(Array.get(array, i));
        }
        return out;
    }

    private static boolean like(String text, String pattern) {
        List<String> parts = new ArrayList<>();
        for (String part : pattern.split("%", -1)) {
            parts.add(Pattern.quote(part));
        }
        return text.matches(String.join(".*", parts));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " "
                + (value != null && value.getClass().isArray() ? Arrays.toString(toList(value).toArray()) : value));
        for (Object[] nest : nests) {
            s.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return s.toString();
    }
}
