package ranges;

/** Second readable name of IntIterator: hasMore and nextIndex(). */
public class IndexIterator extends IntIterator {
    public boolean hasMore;

    public IndexIterator(kotlin.collections.IntIterator source) {
        super(source);
        this.hasMore = hasNext;
    }

    public int nextIndex() {
        return nextInt();
    }

    @Override
    protected void onAdvance() {
        hasMore = hasNext;
    }
}
