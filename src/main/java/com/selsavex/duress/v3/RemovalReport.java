/*
 * Value type for a removal result: a state, a code and an insertion-ordered map of checks.
 * Equality and hashing use all three fields. The constructor takes state before code.
 */
package com.selsavex.duress.v3;

import java.util.LinkedHashMap;

import hashing.HashUtil;

public final class RemovalReport {
    public final String code;
    public final LinkedHashMap checks;
    public final String state;

    public RemovalReport(String state, String code, LinkedHashMap checks) {
        this.state = state;
        this.code = code;
        this.checks = checks;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RemovalReport)) {
            return false;
        }
        final RemovalReport o = (RemovalReport) other;
        // Map equality compares entries, not insertion order, so two reports whose maps hold the
        // same entries in a different order are equal.
        return !this.state.equals(o.state) ? false : !this.code.equals(o.code) ? false : this.checks.equals(o.checks);
    }

    @Override
    public final int hashCode() {
        // Uses state, code and checks, the same fields as equals. The map's hash is also
        // independent of entry order.
        int hash = HashUtil.combine(this.state.hashCode() * 31, 31, this.code);
        return this.checks.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "RemovalReport(state=" + this.state + ", code=" + this.code + ", checks=" + this.checks + ')';
    }
}
