package app.compat;

import kotlin.ranges.RangesKt;

/** Kotlin's coerceIn(value, 0, max). */
public final class o3 {
    public static int a(int value, int max) {
        return RangesKt.coerceIn(value, 0, max);
    }
}
