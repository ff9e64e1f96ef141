/*
 * Immutable value holding a seconds count and two strings. Its equality, hashing and text form
 * behave as if a fixed mode field of "cleanup" were present.
 */
package com.selsavex.duress.v3;

public final class CleanupInputs {
    public final int seconds;
    public final String main;
    public final String duress;

    /**
     * Arguments arrive as main, seconds, duress, which differs from the field order.
     */
    public CleanupInputs(String str, int i, String str2) {
        this.seconds = i;
        this.main = str;
        this.duress = str2;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // main and duress are compared with equals, so a null main makes this throw.
        return (obj instanceof CleanupInputs) && this.seconds == ((CleanupInputs) obj).seconds && this.main.equals(((CleanupInputs) obj).main) && this.duress.equals(((CleanupInputs) obj).duress);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // 856774308 is "cleanup".hashCode(), the fixed mode.
        return this.duress.hashCode() + support.HashUtil.mixHash(((Integer.hashCode(this.seconds) * 31) + 856774308) * 31, 31, this.main);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text always shows mode=cleanup, although no field stores it.
        return support.HashUtil.appendAndBuild(new StringBuilder("Inputs(seconds=").append(this.seconds).append(", mode=cleanup, main=").append(this.main).append(", duress="), this.duress, ")");
    }
}
