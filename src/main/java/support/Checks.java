package support;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics.areEqual under a readable name. */
public final class Checks {
    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
