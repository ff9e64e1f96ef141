package common;

import app.compat.HoldTiming;
import ranges.IndexRange;

/** Readable name of app.compat.HoldTiming (Kotlin's until). */
public final class RangeUtil {
    public static IndexRange until(int start, int endExclusive) {
        return HoldTiming.until(start, endExclusive);
    }
}
