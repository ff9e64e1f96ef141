/*
 * Value type for a readiness reply: the time it was received, a mode string and a list of checks.
 * ReportFormat.buildVerdict reads the checks as MonitorStep objects. Equality and hashing use all
 * three fields. The constructor takes receivedAt first and checks last.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;

import hashing.HashUtil;

public final class ReadinessReport {
    public final ArrayList checks;
    public final String mode;
    public final String receivedAt;

    public ReadinessReport(String receivedAt, String mode, ArrayList checks) {
        this.receivedAt = receivedAt;
        this.mode = mode;
        this.checks = checks;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReadinessReport)) {
            return false;
        }
        final ReadinessReport o = (ReadinessReport) other;
        // Compares receivedAt, then mode, then checks, and stops at the first difference. Calling
        // equals on the fields directly means a null receivedAt or mode throws.
        return !this.receivedAt.equals(o.receivedAt)
                ? false
                : !this.mode.equals(o.mode)
                        ? false
                        : this.checks.equals(o.checks);
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, in the same order.
        int hash = HashUtil.combine(this.receivedAt.hashCode() * 31, 31, this.mode);
        return this.checks.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "ReadinessReport(receivedAt=" + this.receivedAt + ", mode=" + this.mode + ", checks=" + this.checks + ")";
    }
}
