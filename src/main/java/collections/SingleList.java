package collections;

import java.util.List;

/** Readable name of c1.j_2.a (Kotlin's listOf(element)). */
public final class SingleList {
    public static List of(Object element) {
        return c1.j_2.a(element);
    }
}
