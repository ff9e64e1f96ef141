package hashing;

import H0.a_2;

/** Readable name of H0.a_2. */
public final class HashUtil {
    public static int combine(int acc, int multiplier, Object value) {
        return a_2.c(acc, multiplier, value);
    }

    public static String concat(String a, String b) {
        return a_2.r(a, b);
    }

    public static String numberConcat(int n, String prefix) {
        return prefix + n;
    }
}
