package com.selsavex.duress.v3;

/** The press-and-hold on the signal ring: the posted progress task and whether a hold is on. */
public final class HoldState {
    public Runnable task;
    public boolean active;
}
