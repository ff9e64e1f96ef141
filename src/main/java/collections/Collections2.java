package collections;

import java.util.List;
import kotlin.collections.ArraysKt;

/** Readable name of Kotlin's listOf(vararg). */
public final class Collections2 {
    public static List listOf(Object[] elements) {
        return ArraysKt.asList(elements);
    }
}
