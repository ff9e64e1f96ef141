package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Readable name of c1.i_2 (Kotlin's CollectionsKt), with sorted and the header-line drop. */
public final class ListUtils {
    /** The mask follows c1.i_2.h. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return c1.i_2.h(items, separator, prefix, postfix, transform, mask);
    }

    public static List sorted(Iterable items) {
        return CollectionsKt.sorted(items);
    }

    /** The lines after the first (status) line. */
    public static Iterable toIterable(List lines) {
        return CollectionsKt.drop(lines, 1);
    }

    public static Set toSet(Iterable items) {
        return c1.i_2.n(items);
    }

    public static List take(int count, Iterable items) {
        return c1.i_2.k(count, items);
    }
}
