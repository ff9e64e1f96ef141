/*
 * Immutable result record holding a purpose, a state, the time it was received and two optional
 * reports, removal and offline. The constructor's mask decides whether the supplied reports are
 * kept. Equality compares all five fields, and hashing combines them in declaration order with
 * absent reports counting as zero.
 */
package com.selsavex.duress.v3;

import hashing.HashUtil;
import support.Checks;

public final class ResultReceipt {
    public final String purpose;
    public final String state;
    public final String receivedAt;
    public final RemovalReport removal;
    public final OfflineReport offline;

    public ResultReceipt(String purpose, String state, String receivedAt, RemovalReport removal, OfflineReport offline, int defaultsMask) {
        // Bits 8 and 16 of the mask leave removal and offline unset.
        RemovalReport removalValue = (defaultsMask & 8) != 0 ? null : removal;
        OfflineReport offlineValue = (defaultsMask & 0x10) != 0 ? null : offline;
        this.purpose = purpose;
        this.state = state;
        this.receivedAt = receivedAt;
        this.removal = removalValue;
        this.offline = offlineValue;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResultReceipt)) {
            return false;
        }
        final ResultReceipt other = (ResultReceipt) o;
        // These comparisons go through Checks.areEqual and accept null fields. hashCode below
        // calls hashCode on purpose directly, so a null purpose throws only when hashing.
        if (!Checks.areEqual(this.purpose, other.purpose)) {
            return false;
        }
        if (!Checks.areEqual(this.state, other.state)) {
            return false;
        }
        if (!Checks.areEqual(this.receivedAt, other.receivedAt)) {
            return false;
        }
        if (!Checks.areEqual(this.removal, other.removal)) {
            return false;
        }
        return Checks.areEqual(this.offline, other.offline);
    }

    @Override
    public final int hashCode() {
        int hash = HashUtil.combine(HashUtil.combine(this.purpose.hashCode() * 31, 31, this.state), 31, this.receivedAt);
        RemovalReport removal = this.removal;
        // An absent removal or offline report contributes 0, so a receipt without reports hashes
        // from the three strings alone.
        int result = (hash + (removal == null ? 0 : removal.hashCode())) * 31;
        OfflineReport offline = this.offline;
        return result + (offline != null ? offline.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ResultReceipt(purpose=" + this.purpose + ", state=" + this.state + ", receivedAt=" + this.receivedAt + ", removal=" + this.removal + ", offline=" + this.offline + ")";
    }
}
