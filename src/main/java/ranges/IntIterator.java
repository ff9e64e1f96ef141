package ranges;

import java.util.Iterator;

/** Kotlin's IntProgressionIterator, with hasNext readable as a field. */
public class IntIterator implements Iterator<Integer> {
    public boolean hasNext;
    private final kotlin.collections.IntIterator source;

    public IntIterator(kotlin.collections.IntIterator source) {
        this.source = source;
        this.hasNext = source.hasNext();
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        return nextInt();
    }

    public int nextInt() {
        int value = source.nextInt();
        hasNext = source.hasNext();
        onAdvance();
        return value;
    }

    /** Lets a subclass keep its own copies of the state current. */
    protected void onAdvance() {
    }
}
