package c1;

import java.util.AbstractSet;
import java.util.Iterator;

import kotlin.collections.SetsKt;

/** Kotlin's EmptySet, also used as a type. */
public final class s_2<E> extends AbstractSet<E> {
    public static final s_2 a = new s_2();

    @Override
    public Iterator<E> iterator() {
        return (Iterator<E>) SetsKt.emptySet().iterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
