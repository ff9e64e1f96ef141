package c1;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

/** Kotlin's SetsKt: plus and setOf. */
public final class u_2 {
    public static LinkedHashSet a(Set set, Iterable elements) {
        return (LinkedHashSet) SetsKt.plus(set, elements);
    }

    public static Set c(Object... elements) {
        return SetsKt.setOf(elements);
    }
}
