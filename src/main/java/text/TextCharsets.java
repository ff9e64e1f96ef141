package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** TEXT is UTF-8, HEADERS is ISO-8859-1 for HTTP header bytes. */
public final class TextCharsets {
    public static final Charset TEXT = Charsets.UTF_8;
    public static final Charset HEADERS = Charsets.ISO_8859_1;
}
