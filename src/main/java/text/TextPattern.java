package text;

/** Readable name of n1.e (Kotlin's Regex). */
public class TextPattern extends n1.e {
    public TextPattern(String pattern) {
        super(pattern);
    }
}
