/*
 * Value type pairing a state with a display label, as produced by ReportParser.evaluateReadiness
 * through ReportFormat.buildVerdict. The constructor takes state first, then label.
 */
package com.selsavex.duress.v3;

import support.Checks;

public final class ReadinessVerdict {
    public final String label;
    public final String state;

    public ReadinessVerdict(String state, String label) {
        this.state = state;
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReadinessVerdict)) {
            return false;
        }
        // Checks.areEqual is used here, while hashCode below calls hashCode on both fields
        // directly, so a null field breaks only hashing.
        if (!Checks.areEqual(this.state, ((ReadinessVerdict) o).state)) {
            return false;
        }
        return Checks.areEqual(this.label, ((ReadinessVerdict) o).label);
    }

    @Override
    public final int hashCode() {
        // Computed as state's hash times 31 plus label's hash.
        return this.label.hashCode() + this.state.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "ReadinessVerdict(state=" + this.state + ", label=" + this.label + ")";
    }
}
