package app.compat;

import kotlin.text.CharsKt;

/** Kotlin's checkRadix: throws unless 2..36, returns the radix. */
public final class r3 {
    public static int a(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
