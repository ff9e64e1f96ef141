package collections;

import java.util.Set;
import kotlin.collections.SetsKt;

/** Readable name of Kotlin's emptySet(). */
public final class EmptySet {
    public static final Set INSTANCE = SetsKt.emptySet();
}
