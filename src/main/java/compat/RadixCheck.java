package compat;

import kotlin.text.CharsKt;

/** Readable name of Kotlin's checkRadix. */
public final class RadixCheck {
    public static int check(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
