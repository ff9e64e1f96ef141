/*
 * Returns the size when items is a Collection, and 10 otherwise, as a capacity hint.
 */
package collections;

import kotlin.collections.CollectionsKt;

/** Readable name of Kotlin's collectionSizeOrDefault(items, 10). */
public final class Lists {
    public static int sizeOrDefault(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
