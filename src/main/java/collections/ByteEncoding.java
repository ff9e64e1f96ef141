package collections;

import kotlin.jvm.functions.Function1;

/** Readable name of c1.h_2 (Kotlin's ArraysKt for byte arrays). */
public final class ByteEncoding {
    public static String joinBytes(byte[] array, Function1 transform) {
        return c1.h_2.f(array, transform);
    }

    public static byte[] copyRange(int from, int to, byte[] array) {
        return c1.h_2.d(from, to, array);
    }
}
