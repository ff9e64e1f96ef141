package p1;

import org.bouncycastle.crypto.digests.SHA256Digest;

/** BouncyCastle's SHA256Digest; c is update with the array last. */
public final class b_2 extends SHA256Digest {
    public void c(int off, int len, byte[] in) {
        update(in, off, len);
    }
}
