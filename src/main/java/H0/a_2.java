package H0;

import java.util.Objects;

/** Outlined steps of data-class hashCode/toString and string joins. */
public final class a_2 {
    /** One hashCode step: (acc + hash(value)) * multiplier. */
    public static int c(int acc, int multiplier, Object value) {
        return (acc + Objects.hashCode(value)) * multiplier;
    }

    public static String f(String a, int n, String b) {
        return a + n + b;
    }

    public static String g(String a, int n, String b, int m) {
        return a + n + b + m;
    }

    public static String i(String a, String b, String c) {
        return a + b + c;
    }

    /** The toString tail: appends value and tail, then builds. */
    public static String j(StringBuilder sb, Object value, String tail) {
        return sb.append(value).append(tail).toString();
    }

    public static String r(String a, Object b) {
        return a + b;
    }
}
