/*
 * Encrypts a payload for one recipient's X25519 public key. It computes the shared secret with a
 * Montgomery ladder built on the BouncyCastle field routines, then derives a 32-byte AES key with
 * HKDF-SHA256 using no salt and a fixed info label. It seals the plaintext with AES-GCM. The
 * output is the sender public key, then the nonce, then the ciphertext with its tag, so the
 * recipient can recompute the same secret. The shared secret and the AES key arrays are zeroed
 * after use.
 */
package com.selsavex.duress.v3;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.math.ec.rfc7748.X25519Field;
import org.bouncycastle.util.Arrays;
import crypto.HkdfGenerator;
import crypto.KeyParams;
import crypto.ServicesRegistrar;
import crypto.X25519Codec;

public final class MountCrypto {
    /**
     * HKDF info label that binds derived keys to this purpose. Changing it changes every derived
     * key, so the receiver must use the same bytes.
     */
    public static final byte[] INFO_BYTES;

    static {
        byte[] bytes = "axm-duress-mount".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        INFO_BYTES = bytes;
    }

    // Returns our public key || nonce || AES-GCM ciphertext, keyed from X25519(privateKey, recipientPub).
    public static byte[] encryptForRecipient(byte[] recipientPub, byte[] plaintext, byte[] privateKey, byte[] nonce) {
        try {
            Intrinsics.checkNotNullParameter(recipientPub, "recipientPub");
            byte[] shared = new byte[32];
            KeyParams privateKeyParams = new KeyParams(0, privateKey);
            ServicesRegistrar.servicesConstraints.get().getClass();
            byte[] peerPub = new byte[32];
            // Only the first 32 bytes of recipientPub are used. A shorter array makes arraycopy
            // throw.
            System.arraycopy(recipientPub, 0, peerPub, 0, 32);
            byte[] uBytes = new byte[32];
            System.arraycopy(peerPub, 0, uBytes, 0, 32);
            int[] scalar = new int[8];
            for (int i = 0; i < 8; i++) {
                int offset = i * 4;
                byte[] keyBytes = privateKeyParams.data;
                // Packs the key bytes little-endian into eight 32-bit words. For example, bytes 01
                // 02 03 04 at offset 0 give 0x04030201. The top byte needs no mask because
                // shifting it by 24 discards its sign extension.
                scalar[i] = (keyBytes[offset + 3] << 24) | (keyBytes[offset] & 255) | ((keyBytes[offset + 1] & 255) << 8) | ((keyBytes[offset + 2] & 255) << 16);
            }
            // Clamp the scalar.
            scalar[0] = scalar[0] & (-8);
            // Clears bit 255 and sets bit 254. With the low three bits cleared above, the scalar
            // is a multiple of 8 whose top set bit is 254.
            scalar[7] = (scalar[7] & Integer.MAX_VALUE) | 1073741824;
            int[] u = new int[10];
            X25519Codec.decode128(uBytes, 0, u, 0);
            X25519Codec.decode128(uBytes, 16, u, 5);
            // Masking the top limb to 24 bits drops the highest bit of the 32-byte u-coordinate,
            // so that bit is ignored as X25519 requires.
            u[9] = u[9] & 16777215;
            int[] x2 = new int[10];
            X25519Field.copy(u, 0, x2, 0);
            int[] z2 = new int[10];
            z2[0] = 1;
            int[] x3 = new int[10];
            x3[0] = 1;
            int[] z3 = new int[10];
            int[] t1 = new int[10];
            int[] t2 = new int[10];
            // The ladder starts as (x2, z2) = (u, 1) and (x3, z3) = (1, 0). previousBit = 1 stands
            // for bit 254, which clamping always sets.
            int previousBit = 1;
            int bitIndex = 254;
            // X25519 scalar multiplication; 121666 is the curve constant a24 = (486662 + 2) / 4.
            while (true) {
                X25519Field.apm(x3, z3, t1, x3);
                X25519Field.apm(x2, z2, z3, x2);
                X25519Field.mul(t1, x2, t1);
                X25519Field.mul(x3, z3, x3);
                X25519Field.sqr(z3, z3);
                X25519Field.sqr(x2, x2);
                X25519Field.sub(z3, x2, t2);
                X25519Field.mul(t2, 121666, z2);
                X25519Field.add(z2, x2, z2);
                X25519Field.mul(z2, t2, z2);
                X25519Field.mul(x2, z3, x2);
                X25519Field.apm(t1, x3, x3, z3);
                X25519Field.sqr(x3, x3);
                X25519Field.sqr(z3, z3);
                X25519Field.mul(z3, u, z3);
                // Each pass first does the ladder step for the previous bit, then reads the next
                // bit. The swap is lazy: the points are cswapped only when consecutive bits
                // differ. Ladder steps cover bits 254 to 3, and the loop exits right after reading
                // bit 2.
                bitIndex--;
                int currentBit = (scalar[bitIndex >>> 5] >>> (bitIndex & 0x1f)) & 1;
                int swap = previousBit ^ currentBit;
                X25519Field.cswap(swap, x2, x3);
                X25519Field.cswap(swap, z2, z3);
                // Bits 2, 1 and 0 are zero after clamping. They are therefore handled as three
                // plain doublings of (x2, z2) rather than ladder steps.
                if (bitIndex < 3) {
                    for (int step = 0; step < 3; step++) {
                        int[] t3 = new int[10];
                        int[] t4 = new int[10];
                        X25519Field.apm(x2, z2, t3, t4);
                        X25519Field.sqr(t3, t3);
                        X25519Field.sqr(t4, t4);
                        X25519Field.mul(t3, t4, x2);
                        X25519Field.sub(t3, t4, t3);
                        X25519Field.mul(t3, 121666, z2);
                        X25519Field.add(z2, t4, z2);
                        X25519Field.mul(z2, t3, z2);
                    }
                    // Converts to the affine x = X/Z by field inversion. It is normalized to
                    // canonical form before the two 16-byte halves are encoded.
                    X25519Field.inv(z2, z2);
                    X25519Field.mul(x2, z2, x2);
                    X25519Field.normalize(x2);
                    X25519Codec.encode128(x2, 0, shared, 0);
                    X25519Codec.encode128(x2, 5, shared, 16);
                    int acc = 0;
                    for (int k = 0; k < 32; k++) {
                        acc |= shared[k];
                    }
                    // Rejects a shared secret whose 32 bytes are all zero. The OR visits every
                    // byte, with no early exit.
                    if (acc == 0) {
                        throw new IllegalStateException("X25519 agreement failed");
                    }
                    // Derive the AES key from the shared secret.
                    byte[] aesKey = new byte[32];
                    SHA256Digest digest = new SHA256Digest();
                    HkdfGenerator hkdf = new HkdfGenerator(digest);
                    byte[] ikm = Arrays.clone(shared);
                    byte[] info = INFO_BYTES;
                    byte[] infoCopy = info == null ? new byte[0] : Arrays.clone(info);
                    int hashLength = hkdf.hashLen;
                    HMac hmac = hkdf.hMacHash;
                    byte[] salt = Arrays.clone((byte[]) null);
                    byte[] ikmCopy = Arrays.clone(ikm);
                    // salt is null here, so the extract step keys HMAC with hashLength (32) zero
                    // bytes, giving prk = HMAC(zeros, shared).
                    if (salt == null) {
                        byte[] zeroSalt = new byte[hashLength];
                        hmac.init(new KeyParameter(zeroSalt));
                    } else {
                        hmac.init(new KeyParameter(salt));
                    }
                    int length = ikmCopy.length;
                    hmac.getUnderlyingDigest().update(ikmCopy, 0, length);
                    byte[] prk = new byte[hashLength];
                    hmac.doFinal(prk, 0);
                    // The expand step rekeys HMAC with prk and resets generatedBytes and currentT.
                    // generateBytes then yields the first 32 bytes of HKDF-Expand output over
                    // INFO_BYTES.
                    hmac.init(new KeyParameter(prk));
                    hkdf.info = Arrays.clone(infoCopy);
                    hkdf.generatedBytes = 0;
                    hkdf.currentT = new byte[hashLength];
                    hkdf.generateBytes(32, aesKey);
                    // The raw shared secret is wiped once the AES key has been derived from it.
                    ArraysKt.fill(shared, (byte) 0, 0, shared.length);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // A 128-bit tag. The key depends only on the two keys and fixed info, so a
                    // nonce must never repeat for the same key pair.
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
                    byte[] ciphertext;
                    try {
                        ciphertext = cipher.doFinal(plaintext);
                    } finally {
                        // aesKey is wiped in finally, so this also happens when doFinal throws.
                        ArraysKt.fill(aesKey, (byte) 0, 0, aesKey.length);
                    }
                    // The sender public key is recomputed from privateKey and placed first. The
                    // layout is 32 key bytes, then the nonce bytes, then the ciphertext with the
                    // 16-byte tag that Java's GCM appends.
                    byte[] ourPub = Arrays.clone(new KeyParams(0, privateKey).generatePublicKey().data);
                    Intrinsics.checkNotNull(ourPub);
                    byte[] header = ArraysKt.plus(ourPub, nonce);
                    Intrinsics.checkNotNull(ciphertext);
                    return ArraysKt.plus(header, ciphertext);
                }
                previousBit = currentBit;
            }
        } catch (Throwable th) {
            // Checked exceptions from Cipher or the key code reach the caller unwrapped, with
            // their original type.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
