package core;

/** Readable name of b1.a_2 (Kotlin's Pair). */
public final class KeyValue extends b1.a_2 {
    public KeyValue(Object first, Object second) {
        super(first, second);
    }
}
