package m1;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Kotlin's SequencesKt.asSequence(Iterator). */
public final class c_2 {
    public static Sequence a(Iterator iterator) {
        return SequencesKt.asSequence(iterator);
    }
}
