package com.selsavex.duress.v3;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

public final class MountCrypto {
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
            v1.d_2 privateKeyParams = new v1.d_2(0, privateKey);
            ((o1.c_2) o1.d_2.a.get()).getClass();
            byte[] peerPub = new byte[32];
            // Only the first 32 bytes of recipientPub are used. A shorter array throws.
            System.arraycopy(recipientPub, 0, peerPub, 0, 32);
            byte[] uBytes = new byte[32];
            System.arraycopy(peerPub, 0, uBytes, 0, 32);
            int[] scalar = new int[8];
            for (int i = 0; i < 8; i++) {
                int offset = i * 4;
                byte[] keyBytes = (byte[]) privateKeyParams.a;
                // Reads the private key as eight little-endian 32-bit words, so it must hold at
                // least 32 bytes.
                scalar[i] = (keyBytes[offset + 3] << 24) | (keyBytes[offset] & 255) | ((keyBytes[offset + 1] & 255) << 8) | ((keyBytes[offset + 2] & 255) << 16);
            }
            // Clamp the scalar.
            scalar[0] = scalar[0] & (-8);
            // Clears bit 255 and sets bit 254. Together with bits 0-2 cleared above, the ladder
            // below can rely on these fixed bits.
            scalar[7] = (scalar[7] & Integer.MAX_VALUE) | 1073741824;
            int[] u = new int[10];
            x1.a_2.g(0, 0, uBytes, u);
            x1.a_2.g(16, 5, uBytes, u);
            u[9] = u[9] & 16777215;
            int[] x2 = new int[10];
            x1.a_2.e(0, 0, u, x2);
            int[] z2 = new int[10];
            z2[0] = 1;
            int[] x3 = new int[10];
            x3[0] = 1;
            int[] z3 = new int[10];
            int[] t1 = new int[10];
            int[] t2 = new int[10];
            // Starts below bit 254 with previousBit 1 because clamping always sets that bit. Swaps
            // follow bit changes through f rather than branches on key bits.
            int previousBit = 1;
            int bitIndex = 254;
            // X25519 scalar multiplication.
            while (true) {
                x1.a_2.b(x3, z3, t1, x3);
                x1.a_2.b(x2, z2, z3, x2);
                x1.a_2.p(t1, x2, t1);
                x1.a_2.p(x3, z3, x3);
                x1.a_2.v(z3, z3);
                x1.a_2.v(x2, x2);
                x1.a_2.w(z3, x2, t2);
                x1.a_2.o(t2, z2);
                x1.a_2.a(z2, x2, z2);
                x1.a_2.p(z2, t2, z2);
                x1.a_2.p(x2, z3, x2);
                x1.a_2.b(t1, x3, x3, z3);
                x1.a_2.v(x3, x3);
                x1.a_2.v(z3, z3);
                x1.a_2.p(z3, u, z3);
                bitIndex--;
                int currentBit = (scalar[bitIndex >>> 5] >>> (bitIndex & 0x1f)) & 1;
                int swap = previousBit ^ currentBit;
                x1.a_2.f(swap, x2, x3);
                x1.a_2.f(swap, z2, z3);
                // Bits 2..0 are always zero after clamping, so the last three steps are plain
                // doublings.
                if (bitIndex < 3) {
                    for (int step = 0; step < 3; step++) {
                        int[] t3 = new int[10];
                        int[] t4 = new int[10];
                        x1.a_2.b(x2, z2, t3, t4);
                        x1.a_2.v(t3, t3);
                        x1.a_2.v(t4, t4);
                        x1.a_2.p(t3, t4, x2);
                        x1.a_2.w(t3, t4, t3);
                        x1.a_2.o(t3, z2);
                        x1.a_2.a(z2, t4, z2);
                        x1.a_2.p(z2, t3, z2);
                    }
                    x1.a_2.m(z2, z2);
                    x1.a_2.p(x2, z2, x2);
                    x1.a_2.r(x2);
                    x1.a_2.j(0, 0, shared, x2);
                    x1.a_2.j(5, 16, shared, x2);
                    int acc = 0;
                    for (int k = 0; k < 32; k++) {
                        acc |= shared[k];
                    }
                    // An all-zero shared value is refused, and encryption stops.
                    if (acc == 0) {
                        throw new IllegalStateException("X25519 agreement failed");
                    }
                    // Derive the AES key from the shared secret.
                    byte[] aesKey = new byte[32];
                    p1.b_2 digest = new p1.b_2();
                    y.d_2 hkdf = new y.d_2(digest);
                    byte[] ikm = w0.e.a(shared);
                    byte[] info = INFO_BYTES;
                    byte[] infoCopy = info == null ? new byte[0] : w0.e.a(info);
                    int hashLength = hkdf.c;
                    s1.a_2 hmac = (s1.a_2) hkdf.b;
                    byte[] salt = w0.e.a((byte[]) null);
                    byte[] ikmCopy = w0.e.a(ikm);
                    // With no salt, extract keys the HMAC with hash-length zero bytes.
                    if (salt == null) {
                        byte[] zeroSalt = new byte[hashLength];
                        hmac.b(new C.e(zeroSalt));
                    } else {
                        hmac.b(new C.e(salt));
                    }
                    int length = ikmCopy.length;
                    hmac.a.c(0, length, ikmCopy);
                    byte[] prk = new byte[hashLength];
                    hmac.a(prk);
                    // Expand step: the HMAC is rekeyed with the PRK, the counter is reset, and
                    // INFO_BYTES binds the key to this use.
                    hmac.b(new C.e(prk));
                    hkdf.e = w0.e.a(infoCopy);
                    hkdf.d = 0;
                    hkdf.f = new byte[hashLength];
                    hkdf.b(32, aesKey);
                    ArraysKt.fill(shared, (byte) 0, 0, shared.length);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 1 is ENCRYPT_MODE with a 128-bit tag. The key depends only on the two
                    // keys and fixed info, so a nonce must never repeat for the same key pair.
                    cipher.init(1, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
                    byte[] ciphertext;
                    try {
                        ciphertext = cipher.doFinal(plaintext);
                    } finally {
                        // Runs even when doFinal throws.
                        ArraysKt.fill(aesKey, (byte) 0, 0, aesKey.length);
                    }
                    byte[] ourPub = w0.e.a((byte[]) new v1.d_2(0, privateKey).a().a);
                    Intrinsics.checkNotNull(ourPub);
                    byte[] header = ArraysKt.plus(ourPub, nonce);
                    Intrinsics.checkNotNull(ciphertext);
                    // Example size with a 12-byte nonce and a 10-byte plaintext: 32 + 12 + 10 +
                    // 16-byte tag = 70 bytes.
                    return ArraysKt.plus(header, ciphertext);
                }
                previousBit = currentBit;
            }
        } catch (Throwable th) {
            // Failures leave as the original throwable; this throw only satisfies the return type.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
