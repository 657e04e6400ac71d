/*
 * Small static helpers that each return the result of a single expression: string concatenation,
 * one step of a hash code, and reading a list from its end.
 */
package androidx.concurrent.futures;

import java.util.List;

/**
 * Static helpers that the shrinker outlined from the app's string building and filed under this
 * package.
 */
public final class a {

    private a() {
    }

    /** (value + text's hash) * multiplier, one step of a hashCode. */
    public static int d(int value, int multiplier, String text) {
        // A null text throws NullPointerException. Example: value 1, multiplier 31 and text hash h
        // give (1 + h) * 31, and the result wraps on int overflow.
        return (value + text.hashCode()) * multiplier;
    }

    /** The element n places from the end (1 is the last). */
    public static Object e(List<?> list, int n) {
        // With n = 1 on a three-element list this reads index 2. An n of 0, or one above the size,
        // throws IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }

    public static String k(String a, String b) {
        return a + b;
    }

    public static String l(String a, String b, String c) {
        return a + b + c;
    }

    public static String o(StringBuilder builder, String a, String b) {
        // The caller's builder keeps the appended text after this returns.
        return builder.append(a).append(b).toString();
    }

    public static StringBuilder r(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
