package n1;

/** Readable name of {@link f_2#h} (isBlank). */
public final class StringSearch {
    public static boolean isBlank(CharSequence text) {
        return f_2.h(text);
    }
}
