package ranges;

import java.util.Iterator;

/** Readable name of k1.IndexRange; its iterator serves every iterator name. */
public class IndexRange extends k1.IndexRange {
    public IndexRange(int start, int endExclusive) {
        super(start, endExclusive);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IndexIterator(range.iterator());
    }
}
