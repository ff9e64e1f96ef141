/*
 * A Task whose run() returns the current Instant. The shared NOW instance is the clock
 * CountdownController reads.
 */
package com.selsavex.duress.v3;

import java.time.Instant;

import functions.Task;
import support.FunctionBase;
import support.NoReceiver;

public final class NowSupplier extends FunctionBase implements Task {
    /**
     * Arity 0 with no receiver, matching a run() that takes no input.
     */
    public static final NowSupplier NOW = new NowSupplier(0, NoReceiver.INSTANCE, Instant.class, "now", "now()Ljava/time/Instant;");

    public NowSupplier(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final Object run() {
        return Instant.now();
    }
}
