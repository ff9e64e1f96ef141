package collections;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Readable names of Kotlin's CollectionsKt, with sorted and the header-line drop. */
public final class ListUtils {
    /**
     * joinToString with Kotlin's default mask done by hand: bit 1 separator ", ", 2 prefix "",
     * 4 postfix "", 32 no transform (8 and 16, limit and truncated, are always defaulted).
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        return CollectionsKt.joinToString(items, separator, prefix, postfix, -1, "...", transform);
    }

    public static List sorted(Iterable items) {
        return CollectionsKt.sorted(items);
    }

    /** The lines after the first (status) line. */
    public static Iterable toIterable(List lines) {
        return CollectionsKt.drop(lines, 1);
    }

    public static Set toSet(Iterable items) {
        return CollectionsKt.toSet(items);
    }

    public static List take(int count, Iterable items) {
        return CollectionsKt.take(items, count);
    }
}
