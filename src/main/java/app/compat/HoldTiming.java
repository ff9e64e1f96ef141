package app.compat;

import ranges.IndexRange;

/** Kotlin's RangesKt.until. */
public final class HoldTiming {
    public static IndexRange until(int start, int endExclusive) {
        return new IndexRange(start, endExclusive);
    }
}
