package c1;

import java.util.Map;

import kotlin.collections.MapsKt;

/** Readable name of {@link t_2} (Kotlin's MapsKt). */
public final class Maps {
    public static Map toMap(b1.CourierConfig... pairs) {
        return t_2.c((Object[]) pairs);
    }

    /** Throws NoSuchElementException when the key is missing. */
    public static Object getValue(Object key, Map map) {
        return MapsKt.getValue(map, key);
    }
}
