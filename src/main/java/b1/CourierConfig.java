package b1;

/** Readable name of {@link a_2} (Kotlin's Pair) for a String and an int. */
public final class CourierConfig extends a_2 {
    public CourierConfig(String first, int second) {
        super(first, second);
    }
}
