package com.selsavex.duress.v3;

/** The password role, and the UI unlock state: FULL = main password, DECOY = the second one. */
public enum LockMode {
    NONE,
    FULL,
    DECOY
}
