/*
 * Stateless string and list helpers. They build strings from an int and its affixes, join two or
 * three strings, and read a list from its end.
 */
package common;

import java.util.List;

public final class FileNameUtil {

    private FileNameUtil() {
    }

    /** The element n places from the end (1 is the last), or null when there is none. */
    public static <T> T getFromEnd(int n, List<T> list) {
        // An n of 0 or less, or more than the size, falls outside the list and gives null. For
        // example, size 3 with n 1 gives index 2.
        int index = list.size() - n;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** "720" and "p" give "720p". */
    public static String withSuffix(int value, String suffix) {
        return value + suffix;
    }

    /** 3, " (" and ")" give " (3)". */
    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(String a, String b) {
        return a + b;
    }

    /** 5 and "importance " give "importance 5". */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder builderOf(String a, String b, String c) {
        // Returns the builder rather than a string, so callers can keep appending.
        return new StringBuilder(a).append(b).append(c);
    }
}
