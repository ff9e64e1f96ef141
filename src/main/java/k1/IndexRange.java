package k1;

import java.util.Iterator;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/** Kotlin's IntRange from until(start, endExclusive). */
public class IndexRange implements Iterable<Integer> {
    protected final IntRange range;

    public IndexRange(int start, int endExclusive) {
        this.range = RangesKt.until(start, endExclusive);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(range.iterator());
    }
}
