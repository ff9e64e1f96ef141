package C;

import org.bouncycastle.crypto.params.KeyParameter;

/** BouncyCastle's KeyParameter. */
public final class e extends KeyParameter {
    public e(byte[] key) {
        super(key);
    }
}
