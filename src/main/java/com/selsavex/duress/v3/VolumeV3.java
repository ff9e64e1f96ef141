/*
 * Immutable volume description made of a key, a label and a long size. All three fields take part
 * in equality and hashing.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeV3 {
    public final String key;
    public final String label;
    public final long size;

    public VolumeV3(String str, String str2, long j) {
        this.key = str;
        this.label = str2;
        this.size = j;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VolumeV3)) {
            return false;
        }
        VolumeV3 volumeV3 = (VolumeV3) obj;
        return Intrinsics.areEqual(this.key, volumeV3.key) && Intrinsics.areEqual(this.label, volumeV3.label) && this.size == volumeV3.size;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // key is hashed with hashCode directly, so a null key makes this throw; label goes through
        // mixHash.
        return Long.hashCode(this.size) + support.HashUtil.mixHash(this.key.hashCode() * 31, 31, this.label);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "VolumeV3(key=" + this.key + ", label=" + this.label + ", size=" + this.size + ")";
    }
}
