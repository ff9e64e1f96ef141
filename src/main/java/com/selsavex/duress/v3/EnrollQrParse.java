/*
 * Result of parsing an enrollment QR code: an optional target and a flag for whether the client
 * needs an update. Equality and hashing cover both fields.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class EnrollQrParse {
    public final EnrollTarget target;
    public final boolean needsClientUpdate;

    public EnrollQrParse(EnrollTarget enrollTarget, int i) {
        // Bit 0 drops the target, bit 1 clears needsClientUpdate.
        enrollTarget = (i & 1) != 0 ? null : enrollTarget;
        // Mask 0 keeps the target with needsClientUpdate true, and mask 3 gives null and false;
        // there is no other way to set the flag.
        boolean z = (i & 2) == 0;
        this.target = enrollTarget;
        this.needsClientUpdate = z;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnrollQrParse)) {
            return false;
        }
        EnrollQrParse enrollQrParse = (EnrollQrParse) obj;
        return Intrinsics.areEqual(this.target, enrollQrParse.target) && this.needsClientUpdate == enrollQrParse.needsClientUpdate;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        EnrollTarget enrollTarget = this.target;
        // A null target hashes as 0, so a result with no target still hashes safely.
        return Boolean.hashCode(this.needsClientUpdate) + ((enrollTarget == null ? 0 : enrollTarget.hashCode()) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "EnrollQrParse(target=" + this.target + ", needsClientUpdate=" + this.needsClientUpdate + ")";
    }
}
