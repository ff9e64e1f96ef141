package n1;

import kotlin.text.Regex;

/** Kotlin's Regex; a is matches (the whole input). */
public class e {
    private final Regex regex;

    public e(String pattern) {
        this.regex = new Regex(pattern);
    }

    public final boolean a(CharSequence input) {
        return regex.matches(input);
    }
}
