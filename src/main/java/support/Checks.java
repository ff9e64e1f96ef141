package support;

/** Readable name of j1.e (Kotlin's Intrinsics). */
public final class Checks {
    public static boolean areEqual(Object first, Object second) {
        return j1.e.a(first, second);
    }
}
