/*
 * Gives the marker Kotlin uses for a callable reference bound to no receiver.
 */
package support;

import kotlin.jvm.internal.CallableReference;

/** Kotlin's CallableReference.NO_RECEIVER. */
public final class NoReceiver {
    public static final Object INSTANCE = CallableReference.NO_RECEIVER;
}
