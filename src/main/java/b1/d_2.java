package b1;

import kotlin.Unit;

/** Kotlin's Unit; c is Unit.INSTANCE. */
public final class d_2 {
    public static final Unit c = Unit.INSTANCE;
}
