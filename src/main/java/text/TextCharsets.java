package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** Readable name of n1.a_2: TEXT is UTF-8, HEADERS is ISO-8859-1 for HTTP header bytes. */
public final class TextCharsets {
    public static final Charset TEXT = n1.a_2.b;
    public static final Charset HEADERS = Charsets.ISO_8859_1;
}
