package crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * BouncyCastle's 32-byte key parameters under one name. Kind 0 is an X25519 private key, 1 an
 * X25519 public key, 2 an Ed25519 public key; data holds the raw key bytes.
 */
public final class KeyParams {
    public final byte[] data;
    private final X25519PrivateKeyParameters privateKey;

    public KeyParams(int kind, byte[] data) {
        this(kind == 0 ? new X25519PrivateKeyParameters(data) : null,
                kind == 0 ? null : kind == 1 ? new X25519PublicKeyParameters(data).getEncoded() : new Ed25519PublicKeyParameters(data).getEncoded());
    }

    /** A fresh X25519 private key. */
    public KeyParams(SecureRandom random) {
        this(new X25519PrivateKeyParameters(random), null);
    }

    private KeyParams(X25519PrivateKeyParameters privateKey, byte[] publicData) {
        this.privateKey = privateKey;
        this.data = privateKey != null ? privateKey.getEncoded() : publicData;
    }

    /** The X25519 public key of this private key. */
    public KeyParams generatePublicKey() {
        return new KeyParams(1, privateKey.generatePublicKey().getEncoded());
    }
}
