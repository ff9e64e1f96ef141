/*
 * Progress snapshot made of a phase name, its list of steps, a sequence number and an optional
 * receipt time, compared field by field. Among its fields, only receivedAt is treated as nullable
 * by equals and hashCode.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressReport {
    public final String phase;
    public final ArrayList steps;
    public final int sequence;
    public final String receivedAt;

    public ProgressReport(String phase, ArrayList steps, int sequence, String receivedAt) {
        this.phase = phase;
        this.steps = steps;
        this.sequence = sequence;
        this.receivedAt = receivedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProgressReport)) {
            return false;
        }
        ProgressReport report = (ProgressReport) obj;
        // receivedAt goes through Intrinsics.areEqual so two null times match; the other fields
        // must be non-null.
        return this.phase.equals(report.phase) && this.steps.equals(report.steps) && this.sequence == report.sequence && Intrinsics.areEqual(this.receivedAt, report.receivedAt);
    }

    @Override
    public final int hashCode() {
        // Folds phase, steps, sequence and receivedAt with factor 31, counting a null time as 0;
        // phase hash p, steps hash s and sequence 2 with no time give (31(s + 31p) + 2) * 31.
        int result = ((this.sequence + ((this.steps.hashCode() + (this.phase.hashCode() * 31)) * 31)) * 31) + (this.receivedAt == null ? 0 : receivedAt.hashCode()) ;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ProgressReport(phase=");
        sb.append(this.phase);
        sb.append(", steps=");
        sb.append(this.steps);
        sb.append(", sequence=");
        sb.append(this.sequence);
        sb.append(", receivedAt=");
        // The receivedAt value and the closing parenthesis are passed to
        // support.HashUtil.appendAndBuild to finish the string.
        return support.HashUtil.appendAndBuild(sb, this.receivedAt, ")");
    }
}
