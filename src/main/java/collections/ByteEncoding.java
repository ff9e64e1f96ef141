/*
 * Static wrappers over Kotlin's ArraysKt for byte arrays: joining with no separator, prefix or
 * postfix, and copying a range.
 */
package collections;

import kotlin.jvm.functions.Function1;
import kotlin.collections.ArraysKt;

/** Readable names of Kotlin's ArraysKt for byte arrays. */
public final class ByteEncoding {
    public static String joinBytes(byte[] array, Function1 transform) {
        return ArraysKt.joinToString(array, "", "", "", -1, "...", transform);
    }

    /**
     * from and to come before the array here, and to is exclusive.
     */
    public static byte[] copyRange(int from, int to, byte[] array) {
        return ArraysKt.copyOfRange(array, from, to);
    }
}
