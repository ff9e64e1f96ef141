/*
 * Immutable record of a delivery result, holding a non-null message, an accepted flag and an
 * optional intent id, with equality, hashing and text form over all three fields.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class Delivery {
    public final String message;
    public final boolean accepted;
    public final String intentId;

    public Delivery(String message, boolean accepted, String intentId) {
        // Rejects a null message up front, which hashCode relies on when it calls
        // message.hashCode() directly.
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.accepted = accepted;
        this.intentId = intentId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Delivery)) return false;
        Delivery other2 = (Delivery) other;
        if (!Intrinsics.areEqual(this.message, other2.message)) return false;
        if (this.accepted != other2.accepted) return false;
        return Intrinsics.areEqual(this.intentId, other2.intentId);
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiply-by-31 combine; for message "a", accepted true and a null
        // intentId: 97*31=3007, (3007+1231)*31=131378, plus 0 gives 131378.
        int hashCode = this.message.hashCode() * 31;
        int hashCode2 = Boolean.hashCode(this.accepted);
        int hashCode3 = (hashCode + hashCode2) * 31;
        String str = this.intentId;
        int hashCode4 = str == null ? 0 : str.hashCode();
        return hashCode3 + hashCode4;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Delivery(message=");
        sb.append(this.message);
        sb.append(", accepted=");
        sb.append(this.accepted);
        sb.append(", intentId=");
        return support.HashUtil.appendAndBuild(sb, this.intentId, ")");
    }
}
