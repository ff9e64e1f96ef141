package n1;

import kotlin.text.StringsKt;

/** Kotlin's StringsKt (JVM part): replace(char) and startsWith. */
public final class n_2 {
    /** Every oldChar becomes a space. */
    public static String c(String text, char oldChar) {
        return StringsKt.replace(text, oldChar, ' ', false);
    }

    public static boolean e(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
