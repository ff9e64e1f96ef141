/*
 * Immutable record of one pending unbind request: its id, the device, a display name and an expiry
 * text, with equality defined over all four fields. ActionTask compares ordered lists of unbindId
 * values to decide whether the countdown cards must be rebuilt.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class UnbindV3 {
    /**
     * ActionTask builds one countdown card per instance and tells list changes apart by unbindId
     * alone.
     */
    public final String unbindId, deviceId, name, expiresAt;
    public UnbindV3(String unbindId, String deviceId, String name, String expiresAt) { this.unbindId = unbindId; this.deviceId = deviceId; this.name = name; this.expiresAt = expiresAt; }
    @Override public boolean equals(Object o) { if (this == o) return true; if (!(o instanceof UnbindV3)) return false; UnbindV3 other = (UnbindV3) o; return Intrinsics.areEqual(unbindId, other.unbindId) && Intrinsics.areEqual(deviceId, other.deviceId) && Intrinsics.areEqual(name, other.name) && Intrinsics.areEqual(expiresAt, other.expiresAt); }
    /**
     * Combines all four field hashes with multiplier 31, over the same fields that equals
     * compares.
     */
    @Override public int hashCode() { int result = unbindId.hashCode(); result = 31 * result + deviceId.hashCode(); result = 31 * result + name.hashCode(); result = 31 * result + expiresAt.hashCode(); return result; }
    @Override public String toString() { StringBuilder sb = new StringBuilder(); sb.append("UnbindV3(unbindId="); sb.append(unbindId); sb.append(", deviceId="); sb.append(deviceId); sb.append(", name="); sb.append(name); sb.append(", expiresAt="); sb.append(expiresAt); sb.append(")"); return sb.toString(); }
}
