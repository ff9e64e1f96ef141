/*
 * Function0 that asks a DeliveryClient to confirm a host at an address and maps its boolean answer
 * to CONFIRMED or FAIL; mode 0 passes ip as the third argument and any other mode passes lan.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.functions.Function0;

public final class ReachabilityCheck implements Function0 {

    public final int mode;

    public final DeliveryClient probe;
    public final String host;
    public final String address;

    public ReachabilityCheck(DeliveryClient cls, String str, String str2, int i) {
        this.mode = i;
        this.probe = cls;
        this.host = str;
        this.address = str2;
    }

    @Override
    public final Object invoke() {
        // Mode changes only the third argument, and the result is always CONFIRMED or FAIL.
        switch (this.mode) {
            case 0:
                return this.probe.confirm(this.host, this.address, "ip") ? ConfirmOutcome.CONFIRMED : ConfirmOutcome.FAIL;
            default:
                return this.probe.confirm(this.host, this.address, "lan") ? ConfirmOutcome.CONFIRMED : ConfirmOutcome.FAIL;
        }
    }
}
