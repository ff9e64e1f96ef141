/*
 * Immutable summary of four long counts (entries, wrong attempts, scope items, action errors) plus
 * a simulated flag. equals compares all five fields, and hashCode chains them with the usual
 * multiply-by-31 pattern.
 */
package com.selsavex.duress.v3;

public final class OfflineReport {
    public final long entries;
    public final long wrongAttempts;
    public final long scopeItems;
    public final long actionErrors;
    public final boolean simulated;

    /**
     * Arguments are stored in field order, with the boolean last.
     */
    public OfflineReport(long j, long j2, long j3, long j4, boolean z) {
        this.entries = j;
        this.wrongAttempts = j2;
        this.scopeItems = j3;
        this.actionErrors = j4;
        this.simulated = z;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineReport)) {
            return false;
        }
        OfflineReport offlineReport = (OfflineReport) obj;
        return this.entries == offlineReport.entries && this.wrongAttempts == offlineReport.wrongAttempts && this.scopeItems == offlineReport.scopeItems && this.actionErrors == offlineReport.actionErrors && this.simulated == offlineReport.simulated;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hash order is entries, wrongAttempts, scopeItems, actionErrors, then simulated;
        // reordering changes every hash.
        return Boolean.hashCode(this.simulated) + ((Long.hashCode(this.actionErrors) + ((Long.hashCode(this.scopeItems) + ((Long.hashCode(this.wrongAttempts) + (Long.hashCode(this.entries) * 31)) * 31)) * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "OfflineReport(entries=" + this.entries + ", wrongAttempts=" + this.wrongAttempts + ", scopeItems=" + this.scopeItems + ", actionErrors=" + this.actionErrors + ", simulated=" + this.simulated + ")";
    }
}
