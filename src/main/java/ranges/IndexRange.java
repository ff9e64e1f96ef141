package ranges;

import java.util.Iterator;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/** Kotlin's IntRange from until(start, endExclusive); its iterator serves every iterator name. */
public class IndexRange implements Iterable<Integer> {
    protected final IntRange range;

    public IndexRange(int start, int endExclusive) {
        this.range = RangesKt.until(start, endExclusive);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IndexIterator(range.iterator());
    }
}
