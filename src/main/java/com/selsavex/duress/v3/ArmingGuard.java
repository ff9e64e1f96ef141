package com.selsavex.duress.v3;

/** Decides whether the hold-to-signal ring is armed. */
public final class ArmingGuard {
    /** Armed only when enabled, connected, with at least one target and a READY phone lock. */
    public boolean canArm(boolean enabled, boolean connected, boolean hasTargets, boolean lockReady) {
        return enabled && connected && hasTargets && lockReady;
    }
}
