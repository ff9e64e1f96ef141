package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Readable name of c1.t_2 / c1.Maps (Kotlin's MapsKt). */
public final class MapBuilders {
    public static Map mapOf(core.KeyValue[] pairs) {
        return c1.t_2.c((Object[]) pairs);
    }

    public static int capacityFor(int expectedSize) {
        return c1.t_2.b(expectedSize);
    }

    public static void putAll(core.KeyValue[] pairs, Map target) {
        Pair[] converted = new Pair[pairs.length];
        for (int n = 0; n < pairs.length; n++) {
            converted[n] = pairs[n].toPair();
        }
        MapsKt.putAll(target, converted);
    }

    public static Object getValue(Object key, Map map) {
        return c1.Maps.getValue(key, map);
    }
}
