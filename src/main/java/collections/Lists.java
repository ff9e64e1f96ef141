package collections;

/** Readable name of c1.k_2 (collectionSizeOrDefault(items, 10)). */
public final class Lists {
    public static int sizeOrDefault(Iterable items) {
        return c1.k_2.d(items);
    }
}
