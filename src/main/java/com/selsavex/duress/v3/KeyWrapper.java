package com.selsavex.duress.v3;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import org.bouncycastle.util.Arrays;
import crypto.KeyParams;

/**
 * Generates a keypair and wraps the raw private key with AES-256-GCM under a
 * key derived from the main password.
 *
 *   wrapKey    = KDF(mainPassword, context ‖ salt, iterations, memoryKiB, parallelism)
 *   result     = nonce[12] ‖ AES-GCM(wrapKey, nonce, privateRaw) ‖ tag[16]
 */
public final class KeyWrapper {
    public static final KeyWrapper INSTANCE = new KeyWrapper();

    /** Default-argument bridge: bit 0 of the mask selects a fresh SecureRandom. */
    public static Keypair generateKeyPair$default(KeyWrapper wrapper, SecureRandom rng, int mask, Object marker) {
        // Bit 0 of the mask set means no generator was passed, so each call builds a new
        // SecureRandom. Otherwise rng is used exactly as given.
        return wrapper.generateKeyPair((mask & 1) != 0 ? new SecureRandom() : rng);
    }

    /** Default-argument bridge: bit 6 of the mask selects a fresh SecureRandom. */
    public static byte[] encrypt$default(KeyWrapper wrapper, byte[] privateRaw, byte[] mainPassword, byte[] salt,
            int iterations, int memoryKiB, int parallelism, SecureRandom rng, int mask, Object marker)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only bit 6 (0x40) of the mask is tested. Every other argument is passed through
        // unchanged whatever the mask holds.
        return wrapper.encrypt(privateRaw, mainPassword, salt, iterations, memoryKiB, parallelism,
                (mask & 0x40) != 0 ? new SecureRandom() : rng);
    }

    /**
     * Fresh random keypair, returned as the encoded private and public key bytes.
     */
    public final Keypair generateKeyPair(SecureRandom rng) {
        KeyParams privateKey = new KeyParams(rng);
        byte[] privRaw = Arrays.clone(privateKey.data);
        byte[] pubRaw = Arrays.clone(privateKey.generatePublicKey().data);
        return new Keypair(privRaw, pubRaw);
    }

    /**
     * Encrypt [privateRaw] under a key derived from [mainPassword] and [salt],
     * with a fresh random 12-byte nonce. Returns nonce ‖ GCM ciphertext ‖ tag.
     */
    public final byte[] encrypt(byte[] privateRaw, byte[] mainPassword, byte[] salt, int iterations, int memoryKiB,
            int parallelism, SecureRandom rng)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // AES-GCM takes a 12-byte nonce. Reusing a nonce under the same derived key exposes the
        // plaintexts, so a fresh one is drawn on every call.
        byte[] nonce = new byte[12];
        rng.nextBytes(nonce);
        return encryptWithNonce(privateRaw, mainPassword, salt, iterations, memoryKiB, parallelism, nonce);
    }

    public final byte[] encryptWithNonce(byte[] privateRaw, byte[] mainPassword, byte[] salt, int iterations,
            int memoryKiB, int parallelism, byte[] nonce)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Argon2Kdf kdf = Argon2Kdf.INSTANCE;
        // The context string is prefixed to the salt for domain separation.
        byte[] context = "nexo-journal-wrap-v1".getBytes(Charsets.UTF_8);
        // Changing the context string changes every derived key, so results wrapped earlier would
        // no longer open. The derived key must be 16, 24 or 32 bytes, or init throws
        // InvalidKeyException.
        byte[] wrapKey = kdf.hash(mainPassword, ArraysKt.plus(context, salt), iterations, memoryKiB, parallelism);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The tag length is given in bits: 16 * 8 = 128, a 16-byte tag. The Cipher appends the
        // tag, so a 32-byte privateRaw gives a 48-byte ct.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrapKey, "AES"), new GCMParameterSpec(16 * 8, nonce));
        // A failing doFinal still reaches the finally block.
        try {
            byte[] ct = cipher.doFinal(privateRaw);
            return ArraysKt.plus(nonce, ct);
        } finally {
            // Wipe the derived key.
            ArraysKt.fill(wrapKey, (byte) 0, 0, wrapKey.length);
        }
    }
}
