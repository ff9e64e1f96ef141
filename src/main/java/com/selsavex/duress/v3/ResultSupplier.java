/*
 * Function0 whose result depends only on the mode fixed at construction; invoke has no side
 * effects and reads no other state.
 */
package com.selsavex.duress.v3;

import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Mode 0 always returns Boolean.TRUE; any other mode returns Unit.INSTANCE.
 */
public final class ResultSupplier implements Function0 {

    public final int mode;

    public ResultSupplier(int i) {
        this.mode = i;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                return Boolean.TRUE;
            }
            default: {
                return Unit.INSTANCE;
            }
        }
    }
}
