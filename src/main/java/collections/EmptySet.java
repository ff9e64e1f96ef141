package collections;

import java.util.Set;

/** Readable name of c1.s_2 (Kotlin's EmptySet). */
public final class EmptySet {
    public static final Set INSTANCE = c1.s_2.a;
}
