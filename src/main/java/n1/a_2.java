package n1;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** Kotlin's Charsets; b is UTF-8. */
public final class a_2 {
    public static final Charset b = Charsets.UTF_8;
}
