// Replacement for the tax base module's pinyin helper: lower-case initials, with a tiny character table.
package kd.taxc.bdtaxr.common.util.pinyin;

import java.util.HashMap;
import java.util.Map;

public class PinYinUtil {
    private static final Map<Character, Character> INITIALS = new HashMap<>();

    static {
        // the characters of the tax type names the data uses (增值税, 企业所得税, (地方)水利建设基金)
        String[][] table = {{"增值", "z"}, {"税所设水", "s"}, {"企", "q"}, {"业", "y"}, {"得地", "d"},
                {"利", "l"}, {"建基金", "j"}, {"方", "f"}};
        for (String[] row : table) {
            for (char c : row[0].toCharArray()) {
                INITIALS.put(c, row[1].charAt(0));
            }
        }
    }

    /** ASCII passes through lower-cased, known Chinese characters give their initial, others are dropped. */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) {
                sb.append(Character.toLowerCase(c));
            } else if (INITIALS.containsKey(c)) {
                sb.append(INITIALS.get(c));
            }
        }
        return sb.toString();
    }
}
