package n1;

import java.nio.charset.Charset;

/** Readable name of {@link a_2} (Kotlin's Charsets). */
public final class Charsets {
    public static final Charset UTF_8 = a_2.b;
}
