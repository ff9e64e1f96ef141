/*
 * Immutable value that holds a volume, a drive letter and a Base64 password, with equality defined
 * over all three fields.
 */
package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;

public final class MountRequest {
    public final String volume;
    public final String letter;
    public final String passwordB64;

    public MountRequest(String volume, String letter, String passwordB64) {
        // Only volume is checked here; letter and passwordB64 are stored as given.
        Intrinsics.checkNotNullParameter(volume, "volume");
        this.volume = volume;
        this.letter = letter;
        this.passwordB64 = passwordB64;
    }

    @Override public boolean equals(Object o) { if (this == o) return true; if (!(o instanceof MountRequest)) return false; MountRequest other = (MountRequest) o; return Intrinsics.areEqual(volume, other.volume) && Intrinsics.areEqual(letter, other.letter) && Intrinsics.areEqual(passwordB64, other.passwordB64); }
    /**
     * Combines the three field hashes with multiplier 31, over the same fields that equals
     * compares.
     */
    @Override public int hashCode() { int result = volume.hashCode(); result = 31 * result + letter.hashCode(); result = 31 * result + passwordB64.hashCode(); return result; }
    @Override public String toString() { StringBuilder sb = new StringBuilder(); sb.append("MountRequest(volume="); sb.append(volume); sb.append(", letter="); sb.append(letter); sb.append(", passwordB64="); sb.append(passwordB64); sb.append(")"); return sb.toString(); }
}
