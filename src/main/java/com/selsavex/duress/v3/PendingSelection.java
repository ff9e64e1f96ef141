/*
 * Mutable holder that pairs a LockMode with an index, defaulting to null and 0.
 */
package com.selsavex.duress.v3;

public final class PendingSelection {
    public LockMode entry;
    public int index;
}
