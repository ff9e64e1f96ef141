package ranges;

/** Readable name of k1.IntIterator. */
public class IntIterator extends k1.IntIterator {
    public IntIterator(kotlin.collections.IntIterator source) {
        super(source);
    }
}
