package app.compat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** Body of Kotlin's File.writeText: the text's bytes in the charset. */
public final class h3 {
    public static void b(OutputStream out, String text, Charset charset) throws IOException {
        out.write(text.getBytes(charset));
    }
}
