package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/** Readable name of m1.c_2 (asSequence). */
public final class IteratorSequences {
    public static Sequence of(Iterator iterator) {
        return m1.c_2.a(iterator);
    }
}
