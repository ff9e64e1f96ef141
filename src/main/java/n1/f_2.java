package n1;

import kotlin.text.StringsKt;

/** Kotlin's StringsKt: isBlank, take, trim, trimEnd. */
public final class f_2 {
    public static boolean h(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static String n(int count, String text) {
        return StringsKt.take(text, count);
    }

    public static CharSequence o(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String p(String text, char... chars) {
        return StringsKt.trimEnd(text, chars);
    }
}
