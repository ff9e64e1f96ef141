package support;

import java.util.Objects;

/** Shared steps of data-class hashCode/toString and string joins. */
public final class HashUtil {
    /** One hashCode step: (acc + hash(value)) * multiplier. */
    public static int mixHash(int acc, int multiplier, Object value) {
        return (acc + Objects.hashCode(value)) * multiplier;
    }

    /** The toString tail: appends value and tail, then builds. */
    public static String appendAndBuild(StringBuilder sb, Object value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, int n, String b) {
        return a + n + b;
    }

    public static String concat(String a, int n, String b, int m) {
        return a + n + b + m;
    }
}
