/*
 * Derives 32 bytes with Argon2id version 1.3 from a password and salt, using the caller's
 * iterations, parallelism and memory in KiB. A new BouncyCastle generator is created for each
 * call, so calls share no state.
 */
package com.selsavex.duress.v3;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

/** Argon2id (v1.3) with a 32-byte output: password verifiers and the journal wrap key. */
public final class Argon2Kdf {
    public static final Argon2Kdf INSTANCE = new Argon2Kdf();

    public final byte[] hash(byte[] password, byte[] salt, int iterations, int parallelism, int memoryKiB) {
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        generator.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
                .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withIterations(iterations)
                .withParallelism(parallelism)
                .withMemoryAsKB(memoryKiB)
                .withSalt(salt)
                .build());
        // This buffer fixes the output length: callers always get 32 bytes, whatever the
        // parameters.
        byte[] out = new byte[32];
        generator.generateBytes(password, out);
        return out;
    }
}
