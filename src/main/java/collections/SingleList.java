package collections;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Readable name of Kotlin's listOf(element). */
public final class SingleList {
    public static List of(Object element) {
        return CollectionsKt.listOf(element);
    }
}
