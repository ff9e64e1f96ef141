package com.selsavex.duress.v3;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import kotlin.jvm.internal.Ref;
import kotlin.collections.ArraysKt;

/**
 * The phone's owner signing key: an EC P-256 key kept in the Android Keystore. The public key is
 * shared as its X.509 encoding; signatures are raw r||s (32+32 bytes).
 */
public final class EcKeyStore {
    private static final String PROVIDER = "AndroidKeyStore";
    private static final String ALIAS = "AXM.Duress.V3.Owner";

    private static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance(PROVIDER);
        ks.load(null);
        return ks;
    }

    /** The stored public key (X.509 encoded), or null when no key exists yet. */
    public byte[] getPublicKeyIfPresent() {
        try {
            Certificate cert = keyStore().getCertificate(ALIAS);
            return cert == null ? null : cert.getPublicKey().getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a new P-256 signing key and returns its public key (X.509 encoded). */
    public byte[] generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, PROVIDER);
            generator.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            return generator.generateKeyPair().getPublic().getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withECDSA over message; the Keystore's DER signature is returned as raw r||s. */
    public byte[] sign(byte[] message) {
        byte[] der;
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign((PrivateKey) keyStore().getKey(ALIAS, null));
            signature.update(message);
            der = signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Ref.IntRef cursor = new Ref.IntRef();
        if (AxmTokenCodec.readByte(cursor, der) != 0x30) {
            throw new IllegalArgumentException("der");
        }
        AxmTokenCodec.readDerLength(cursor, der);
        byte[] r = AxmTokenCodec.readDerInteger(cursor, der);
        byte[] s = AxmTokenCodec.readDerInteger(cursor, der);
        return ArraysKt.plus(AxmTokenCodec.toFixed32(new BigInteger(1, r)), AxmTokenCodec.toFixed32(new BigInteger(1, s)));
    }
}
