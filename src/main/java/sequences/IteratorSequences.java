/*
 * Exposes an iterator as a Kotlin Sequence; Kotlin's asSequence result can be iterated only once.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Readable name of Kotlin's asSequence. */
public final class IteratorSequences {
    public static Sequence of(Iterator iterator) {
        return SequencesKt.asSequence(iterator);
    }
}
