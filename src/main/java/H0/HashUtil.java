package H0;

/** Readable name of {@link a_2}. */
public final class HashUtil {
    public static int hashStep(int acc, int multiplier, Object value) {
        return a_2.c(acc, multiplier, value);
    }

    public static String finishString(StringBuilder sb, Object value, String tail) {
        return a_2.j(sb, value, tail);
    }
}
