/*
 * Value record of one monitoring step with provider, state and optional code strings; equals,
 * hashCode and toString all cover the three fields in that order.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class MonitorStep {
    public final String provider;
    public final String state;
    public final String code;

    public MonitorStep(String provider, String state, String code) {
        this.provider = provider;
        this.state = state;
        this.code = code;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MonitorStep)) return false;
        MonitorStep other2 = (MonitorStep) other;
        // Intrinsics.areEqual tolerates null, so two steps with null fields in the same places
        // compare equal.
        if (!Intrinsics.areEqual(this.provider, other2.provider)) return false;
        if (!Intrinsics.areEqual(this.state, other2.state)) return false;
        return Intrinsics.areEqual(this.code, other2.code);
    }

    @Override
    public final int hashCode() {
        // provider.hashCode() is called directly, so hashing needs a non-null provider; a null
        // code adds 0 below.
        int hashCode = support.HashUtil.mixHash(this.provider.hashCode() * 31, 31, this.state);
        String str = this.code;
        int hashCode2 = str == null ? 0 : str.hashCode();
        return hashCode + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MonitorStep(provider=");
        sb.append(this.provider);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", code=");
        return support.HashUtil.appendAndBuild(sb, this.code, ")");
    }
}
