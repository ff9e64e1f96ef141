package collections;

import java.util.List;

/** Readable name of c1.h_2.b (Kotlin's listOf(vararg)). */
public final class Collections2 {
    public static List listOf(Object[] elements) {
        return c1.h_2.b(elements);
    }
}
