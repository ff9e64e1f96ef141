package b1;

import kotlin.Unit;

/** Readable name of {@link d_2} (Kotlin's Unit). */
public final class NoneValue {
    public static final Unit INSTANCE = d_2.c;
}
