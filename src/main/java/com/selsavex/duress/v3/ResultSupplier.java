package com.selsavex.duress.v3;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mode 0 always returns Boolean.TRUE; any other mode returns b1.d_2.c. Reading GateState.flag only
 * forces that class to initialise; its value is unused.
 */
public final class ResultSupplier implements i1.a_2 {

    public final int mode;

    public ResultSupplier(int i) {
        this.mode = i;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0: {
                AtomicBoolean gate = GateState.flag;
                return Boolean.TRUE;
            }
            default: {
                AtomicBoolean gate = GateState.flag;
                return b1.d_2.c;
            }
        }
    }
}
