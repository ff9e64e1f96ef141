package c1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's CollectionsKt: listOf(element) and the index-overflow error. */
public final class j_2 {
    public static List a(Object element) {
        return CollectionsKt.listOf(element);
    }

    public static void c() {
        CollectionsKt.throwIndexOverflow();
    }
}
