package c1;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Kotlin's ArraysKt, arguments as the shrunk code passes them. */
public final class h_2 {
    public static List b(Object... elements) {
        return ArraysKt.asList(elements);
    }

    /** copyOfRange(array, from, to); throws when to is past the end. */
    public static byte[] d(int from, int to, byte[] array) {
        return ArraysKt.copyOfRange(array, from, to);
    }

    /** Wipes the array with zeros. */
    public static void e(byte[] array) {
        ArraysKt.fill(array, (byte) 0, 0, array.length);
    }

    /** joinToString with no separator, prefix or postfix. */
    public static String f(byte[] array, Function1 transform) {
        return ArraysKt.joinToString(array, "", "", "", -1, "...", transform);
    }

    public static byte[] g(byte[] first, byte[] second) {
        return ArraysKt.plus(first, second);
    }
}
