package c1;

/** Readable name of {@link k_2}. */
public final class Lists {
    public static int sizeOrDefault(Iterable items) {
        return k_2.d(items);
    }
}
