package collections;

import java.util.List;

/** Readable name of c1.q_2 (Kotlin's EmptyList). */
public final class EmptyList {
    public static final List INSTANCE = c1.q_2.a;
}
