package support;

import H0.a_2;

/** Readable name of H0.a_2. */
public final class HashUtil {
    public static int mixHash(int acc, int multiplier, Object value) {
        return a_2.c(acc, multiplier, value);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String tail) {
        return a_2.j(sb, value, tail);
    }

    public static String concat(String a, String b, String c) {
        return a_2.i(a, b, c);
    }
}
