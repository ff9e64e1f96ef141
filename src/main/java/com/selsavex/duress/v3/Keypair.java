/*
 * Holds the raw private and public key bytes as given. The constructor keeps the caller's arrays,
 * so later writes to them show through. equals passes each array to Checks.areEqual, hashCode is
 * content-based via Arrays.hashCode, and toString renders every byte of both arrays.
 */
package com.selsavex.duress.v3;

import java.util.Arrays;

import support.Checks;

public final class Keypair {
    public final byte[] privateRaw;
    public final byte[] publicRaw;

    public Keypair(byte[] privateRaw, byte[] publicRaw) {
        this.privateRaw = privateRaw;
        this.publicRaw = publicRaw;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Keypair)) {
            return false;
        }
        if (!Checks.areEqual(this.privateRaw, ((Keypair) other).privateRaw)) {
            return false;
        }
        return Checks.areEqual(this.publicRaw, ((Keypair) other).publicRaw);
    }

    @Override
    public final int hashCode() {
        // Combines the private array's hash times 31 with the public array's hash.
        return Arrays.hashCode(this.publicRaw) + Arrays.hashCode(this.privateRaw) * 31;
    }

    @Override
    public final String toString() {
        return "Keypair(privateRaw=" + Arrays.toString(this.privateRaw) + ", publicRaw=" + Arrays.toString(this.publicRaw) + ')';
    }
}
