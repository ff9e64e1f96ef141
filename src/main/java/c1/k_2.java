package c1;

import kotlin.collections.CollectionsKt;

/** Kotlin's collectionSizeOrDefault(items, 10). */
public final class k_2 {
    public static int d(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
