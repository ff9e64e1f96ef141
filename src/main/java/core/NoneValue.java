package core;

import kotlin.Unit;

/** Readable name of b1.d_2 (Kotlin's Unit). */
public final class NoneValue {
    public static final Unit INSTANCE = b1.d_2.c;
}
