package crypto;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

/** BouncyCastle's Ed25519Signer buffer: collects the message, then verifies a signature. */
public final class SignatureBuffer extends ByteArrayOutputStream {
    @Override
    public synchronized void reset() {
        Arrays.fill(buf, 0, count, (byte) 0);
        super.reset();
    }

    /** False for a signature that is not 64 bytes; the buffer is reset either way. */
    public synchronized boolean verifySignature(KeyParams publicKey, byte[] signature) {
        if (signature.length != 64) {
            reset();
            return false;
        }
        boolean valid = new Ed25519PublicKeyParameters(publicKey.data).verify(Ed25519.Algorithm.Ed25519, null, buf, 0, count, signature, 0);
        reset();
        return valid;
    }
}
