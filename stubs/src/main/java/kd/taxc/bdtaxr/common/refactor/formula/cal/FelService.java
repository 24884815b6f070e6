// Replacement for the tax base module's formula engine: a small recursive-descent evaluator.
package kd.taxc.bdtaxr.common.refactor.formula.cal;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grammar: expr := sum (("=="|"!="|">="|"<="|">"|"<") sum)?; sum := product (("+"|"-") product)*;
 * product := unary (("*"|"/") unary)*; unary := "-" unary | primary; primary := number | "text" | true | false
 * | "(" expr ")" | if(cond, a, b) | DataFormatUtils.decimalFormat(n, "pattern") | name (a context value).
 * Whole-number literals stay Long (integer + - *); "/" divides in decimals.
 */
public class FelService {
    private final String text;
    private final Map<String, Object> context;
    private int pos;

    private FelService(String text, Map<String, Object> context) {
        this.text = text;
        this.context = context;
    }

    public static Object evalWithKey(String expression, Map<String, Object> context) {
        FelService parser = new FelService(expression, context);
        Object value = parser.expr(true);
        parser.skipSpaces();
        if (parser.pos != expression.length()) {
            throw parser.error("unexpected text");
        }
        return value;
    }

    /** eval false parses without computing (the branch if() does not take). */
    private Object expr(boolean eval) {
        Object left = sum(eval);
        for (String op : new String[]{"==", "!=", ">=", "<=", ">", "<"}) {
            if (accept(op)) {
                Object right = sum(eval);
                return eval ? compare(left, right, op) : null;
            }
        }
        return left;
    }

    private Object sum(boolean eval) {
        Object value = product(eval);
        while (true) {
            if (accept("+")) {
                Object right = product(eval);
                value = eval ? arithmetic(value, right, '+') : null;
            } else if (accept("-")) {
                Object right = product(eval);
                value = eval ? arithmetic(value, right, '-') : null;
            } else {
                return value;
            }
        }
    }

    private Object product(boolean eval) {
        Object value = unary(eval);
        while (true) {
            if (accept("*")) {
                Object right = unary(eval);
                value = eval ? arithmetic(value, right, '*') : null;
            } else if (accept("/")) {
                Object right = unary(eval);
                value = eval ? arithmetic(value, right, '/') : null;
            } else {
                return value;
            }
        }
    }

    private Object unary(boolean eval) {
        if (accept("-")) {
            Object value = unary(eval);
            return eval ? arithmetic(0L, value, '-') : null;
        }
        return primary(eval);
    }

    private Object primary(boolean eval) {
        skipSpaces();
        if (accept("(")) {
            Object value = expr(eval);
            expect(")");
            return value;
        }
        if (pos < text.length() && text.charAt(pos) == '"') {
            int end = text.indexOf('"', pos + 1);
            if (end < 0) {
                throw error("unclosed text");
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return value;
        }
        int start = pos;
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.contains(".") ? (Object) new BigDecimal(number) : (Object) Long.valueOf(number);
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
            pos++;
        }
        String name = text.substring(start, pos);
        if (name.isEmpty()) {
            throw error("value expected");
        }
        if (accept("(")) {
            return call(name, eval);
        }
        if ("true".equals(name) || "false".equals(name)) {
            return Boolean.valueOf(name);
        }
        if (!eval) {
            return null;
        }
        if (context == null || !context.containsKey(name)) {
            throw error("unknown name " + name);
        }
        return context.get(name);
    }

    private Object call(String name, boolean eval) {
        if ("if".equals(name)) {
            Object cond = expr(eval);
            boolean yes = eval && Boolean.TRUE.equals(cond);
            expect(",");
            Object a = expr(eval && yes);
            expect(",");
            Object b = expr(eval && !yes);
            expect(")");
            return yes ? a : b;
        }
        List<Object> args = new ArrayList<>();
        if (!accept(")")) {
            do {
                args.add(expr(eval));
            } while (accept(","));
            expect(")");
        }
        if ("DataFormatUtils.decimalFormat".equals(name) && args.size() == 2) {
            if (!eval) {
                return null;
            }
            DecimalFormat format = new DecimalFormat(String.valueOf(args.get(1)));
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(toDecimal(args.get(0)));
        }
        throw error("unknown function " + name);
    }

    private static Object compare(Object left, Object right, String op) {
        int c;
        if (isNumber(left) && isNumber(right)) {
            c = toDecimal(left).compareTo(toDecimal(right));
        } else if ("==".equals(op) || "!=".equals(op)) {
            boolean same = left == null ? right == null : left.equals(right);
            return "==".equals(op) == same;
        } else {
            c = String.valueOf(left).compareTo(String.valueOf(right));
        }
        switch (op) {
            case "==": return c == 0;
            case "!=": return c != 0;
            case ">=": return c >= 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            default: return c < 0;
        }
    }

    private static Object arithmetic(Object left, Object right, char op) {
        if (left instanceof Long && right instanceof Long && op != '/') {
            long a = (Long) left;
            long b = (Long) right;
            return op == '+' ? a + b : op == '-' ? a - b : a * b;
        }
        BigDecimal a = toDecimal(left);
        BigDecimal b = toDecimal(right);
        switch (op) {
            case '+': return a.add(b);
            case '-': return a.subtract(b);
            case '*': return a.multiply(b);
            default: return a.divide(b, MathContext.DECIMAL64);
        }
    }

    private static boolean isNumber(Object value) {
        return value instanceof Number;
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null) {
            throw new IllegalArgumentException("formula: missing number");
        }
        return new BigDecimal(value.toString().trim());
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean accept(String token) {
        skipSpaces();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw error("'" + token + "' expected");
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("formula: " + message + " at " + pos + " in " + text);
    }
}
