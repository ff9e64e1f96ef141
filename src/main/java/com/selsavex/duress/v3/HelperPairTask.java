/*
 * Defers a local ADB pairing attempt until invoke is called, and returns whatever
 * LocalAdbRecovery.pair produces.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.functions.Function0;

/** Pairs with the local ADB service through {@link LocalAdbRecovery#pair}. */
public final class HelperPairTask implements Function0 {
    public final HelperRecoveryActivity activity;
    public final int pairingPort;
    public final String pairingCode;

    public HelperPairTask(HelperRecoveryActivity activity, int pairingPort, String pairingCode) {
        this.activity = activity;
        this.pairingPort = pairingPort;
        this.pairingCode = pairingCode;
    }

    @Override
    public final Object invoke() {
        // The port and the code go through exactly as given to the constructor; nothing is checked
        // here.
        return LocalAdbRecovery.pair(activity, pairingPort, pairingCode);
    }
}
