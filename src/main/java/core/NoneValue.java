package core;

import kotlin.Unit;

/** Readable name of Kotlin's Unit.INSTANCE. */
public final class NoneValue {
    public static final Unit INSTANCE = Unit.INSTANCE;
}
