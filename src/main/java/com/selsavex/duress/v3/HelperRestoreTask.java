/*
 * Defers a restore through the local ADB service until invoke runs, and returns the result of
 * LocalAdbRecovery.restore unchanged.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.functions.Function0;

/** Restores through the local ADB service with {@link LocalAdbRecovery#restore}. */
public final class HelperRestoreTask implements Function0 {
    public final HelperRecoveryActivity activity;
    public final int restorePort;

    public HelperRestoreTask(HelperRecoveryActivity activity, int restorePort) {
        this.activity = activity;
        this.restorePort = restorePort;
    }

    @Override
    public final Object invoke() {
        // The port is passed on as given, with no range check here.
        return LocalAdbRecovery.restore(activity, restorePort);
    }
}
