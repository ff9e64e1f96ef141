package c1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Kotlin's EmptyList. */
public final class q_2 {
    public static final List a = CollectionsKt.emptyList();
}
