/*
 * Static wrappers over Kotlin's MapsKt that take core.KeyValue arrays and convert each entry, in
 * order, to a Kotlin Pair.
 */
package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Readable names of Kotlin's MapsKt. */
public final class MapBuilders {
    public static Map mapOf(core.KeyValue[] pairs) {
        return MapsKt.mapOf(toPairs(pairs));
    }

    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /**
     * Pairs are put in array order, so a later repeated key overwrites an earlier one.
     */
    public static void putAll(core.KeyValue[] pairs, Map target) {
        MapsKt.putAll(target, toPairs(pairs));
    }

    private static Pair[] toPairs(core.KeyValue[] pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int n = 0; n < pairs.length; n++) {
            converted[n] = pairs[n].toPair();
        }
        return converted;
    }

    /**
     * MapsKt.getValue throws NoSuchElementException for a missing key instead of returning null.
     */
    public static Object getValue(Object key, Map map) {
        return MapsKt.getValue(map, key);
    }
}
