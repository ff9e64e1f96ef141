/*
 * Immutable enrollment destination holding a base URL, an enroll id, a PIN and an optional name.
 * Equality compares all four fields with null-tolerant checks, and hashCode mixes them in the same
 * order.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class EnrollTarget {
    public final String baseUrl;
    public final String enrollId;
    public final String pin;
    public final String name;

    /**
     * Only baseUrl is null-checked at construction; the other three may be null.
     */
    public EnrollTarget(String str, String str2, String str3, String str4) {
        Intrinsics.checkNotNullParameter(str, "baseUrl");
        this.baseUrl = str;
        this.enrollId = str2;
        this.pin = str3;
        this.name = str4;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnrollTarget)) {
            return false;
        }
        EnrollTarget enrollTarget = (EnrollTarget) obj;
        return Intrinsics.areEqual(this.baseUrl, enrollTarget.baseUrl) && Intrinsics.areEqual(this.enrollId, enrollTarget.enrollId) && Intrinsics.areEqual(this.pin, enrollTarget.pin) && Intrinsics.areEqual(this.name, enrollTarget.name);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // baseUrl is hashed directly, and enrollId and pin go through mixHash. name may be null
        // and then adds 0.
        int hash = support.HashUtil.mixHash(support.HashUtil.mixHash(this.baseUrl.hashCode() * 31, 31, this.enrollId), 31, this.pin);
        String str = this.name;
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text form includes the PIN exactly as stored.
        StringBuilder sb = new StringBuilder("EnrollTarget(baseUrl=");
        sb.append(this.baseUrl);
        sb.append(", enrollId=");
        sb.append(this.enrollId);
        sb.append(", pin=");
        sb.append(this.pin);
        sb.append(", name=");
        return support.HashUtil.appendAndBuild(sb, this.name, ")");
    }
}
