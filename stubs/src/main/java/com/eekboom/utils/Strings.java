/*
 * Stand-in for com.eekboom.utils.Strings, which no registry serves: a natural-order string comparator,
 * so that document numbers such as "A2" sort before "A10". Written from its callers in 017_egais and
 * 021_transfer: only getNaturalComparator() is called.
 */
package com.eekboom.utils;

import java.util.Comparator;

public final class Strings {
    private static final Comparator<String> NATURAL = Strings::compareNatural;

    private Strings() {
    }

    public static Comparator<String> getNaturalComparator() {
        return NATURAL;
    }

    /** Compares runs of digits by their numeric value and all other characters one by one. */
    public static int compareNatural(String a, String b) {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                int result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return Character.compare(ca, cb);
                }
                i++;
                j++;
            }
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }

    private static int digitsEnd(String s, int from) {
        int end = from;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private static int compareNumbers(String a, String b) {
        String x = stripLeadingZeros(a);
        String y = stripLeadingZeros(b);
        if (x.length() != y.length()) {
            return Integer.compare(x.length(), y.length());
        }
        int result = x.compareTo(y);
        return result != 0 ? result : Integer.compare(a.length(), b.length());
    }

    private static String stripLeadingZeros(String s) {
        int k = 0;
        while (k < s.length() - 1 && s.charAt(k) == '0') {
            k++;
        }
        return s.substring(k);
    }
}
