package core;

import kotlin.Pair;

/** A key and its value for a map builder; toPair gives Kotlin's Pair. */
public final class KeyValue {
    public final Object key;
    public final Object value;

    public KeyValue(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Pair toPair() {
        return new Pair(key, value);
    }
}
