package common;

import ranges.IndexRange;

/** Kotlin's RangesKt.until, giving the range whose iterator serves every iterator name. */
public final class RangeUtil {
    public static IndexRange until(int start, int endExclusive) {
        return new IndexRange(start, endExclusive);
    }
}
