package com.belsavik.pray.library.arabic;

/**
 * Arabic shaping for platforms that draw letters only in their isolated form: each letter is
 * replaced by its contextual presentation form (isolated, final, initial or medial), and lam
 * followed by alef by their ligature. Harakat are left in place and do not break a join.
 */
public class ArabicUtilities {

    /**
     * Number of presentation forms of each code point from U+0621 to U+064A: 4 for letters that
     * join on both sides, 2 for letters that join only to the letter before, 1 for hamza, 0 for
     * the rest. The forms follow each other from U+FE80 in this order.
     */
    private static final String FORMS = "1222242424" + "44442222" + "44444444" + "000000" + "4444444224";
    private static final char TATWEEL = '\u0640';
    private static final char LAM = '\u0644';

    public static String reshape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int forms = forms(c);
            if (forms == 0) {
                out.append(c);
                continue;
            }
            char prev = neighbour(text, i, -1);
            boolean joinsBefore = forms(prev) == 4 || prev == TATWEEL;
            int next = neighbour(text, i, 1);
            int lamAlef = c == LAM ? "\u0622\u0623\u0625\u0627".indexOf(next) : -1;
            if (lamAlef >= 0) {
                // Lam-alef ligatures U+FEF5.. in the order alef madda, hamza above, hamza below, alef.
                int alef = text.indexOf(next, i);
                out.append((char) (0xFEF5 + lamAlef * 2 + (joinsBefore ? 1 : 0))).append(text, i + 1, alef);
                i = alef;
                continue;
            }
            boolean joinsAfter = forms == 4 && (forms(next) >= 2 || next == TATWEEL);
            int form = joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
            out.append((char) (isolatedForm(c) + (forms == 1 ? 0 : form)));
        }
        return out.toString();
    }

    private static int forms(int c) {
        return c >= 0x0621 && c <= 0x064A ? FORMS.charAt(c - 0x0621) - '0' : 0;
    }

    private static int isolatedForm(char c) {
        int form = 0xFE80;
        for (int i = 0x0621; i < c; i++) {
            form += forms(i);
        }
        return form;
    }

    /**
     * The letter before (step -1) or after (step 1) position i, skipping harakat; 0 at either end.
     */
    private static char neighbour(String text, int i, int step) {
        for (int j = i + step; j >= 0 && j < text.length(); j += step) {
            char c = text.charAt(j);
            if (!(c >= '\u064B' && c <= '\u065F') && c != '\u0670') {
                return c;
            }
        }
        return 0;
    }
}
