package c1;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Kotlin's MapsKt: mapCapacity and mapOf. */
public final class t_2 {
    public static int b(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapOf over kotlin.Pair or b1.a_2 elements, in order. */
    public static Map c(Object... pairs) {
        Pair[] converted = new Pair[pairs.length];
        for (int n = 0; n < pairs.length; n++) {
            converted[n] = toPair(pairs[n]);
        }
        return MapsKt.mapOf(converted);
    }

    static Pair toPair(Object pair) {
        return pair instanceof b1.a_2 ? ((b1.a_2) pair).toPair() : (Pair) pair;
    }
}
