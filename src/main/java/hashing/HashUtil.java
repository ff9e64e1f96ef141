/*
 * Forwards combine and concat to support.HashUtil's mixHash and concat. numberConcat puts the
 * prefix first, so (5, "id") gives "id5".
 */
package hashing;

/** Second readable names of support.HashUtil's steps. */
public final class HashUtil {
    public static int combine(int acc, int multiplier, Object value) {
        return support.HashUtil.mixHash(acc, multiplier, value);
    }

    public static String concat(String a, String b) {
        return support.HashUtil.concat(a, b);
    }

    public static String numberConcat(int n, String prefix) {
        return prefix + n;
    }
}
