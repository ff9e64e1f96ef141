package j1;

/** Readable name of {@link e} (Kotlin's Intrinsics). */
public final class Checks {
    public static boolean areEqual(Object first, Object second) {
        return e.a(first, second);
    }

    public static void checkNotNull(Object value) {
        e.b(value);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        e.d(value, expression);
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        e.e(value, paramName);
    }
}
