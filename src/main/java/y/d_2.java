package y;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;

/**
 * BouncyCastle's HKDFBytesGenerator with its state open: b the HMac (keyed with the PRK by the
 * caller), c the hash length, d the bytes generated, e the info, f the current block T(n).
 */
public final class d_2 {
    public final HMac b;
    public final int c;
    public int d;
    public byte[] e;
    public byte[] f;

    public d_2(Digest digest) {
        this.b = new HMac(digest);
        this.c = digest.getDigestSize();
    }

    /** RFC 5869 expand: writes len bytes into out. */
    public int b(int len, byte[] out) {
        if (d + len > 255 * c) {
            throw new DataLengthException("HKDF may only be used for 255 * HashLen bytes of output");
        }
        for (int off = 0; off < len; ) {
            if (d % c == 0) {
                if (d != 0) {
                    b.update(f, 0, c);
                }
                b.update(e, 0, e.length);
                b.update((byte) (d / c + 1));
                b.doFinal(f, 0);
            }
            int n = Math.min(c - d % c, len - off);
            System.arraycopy(f, d % c, out, off, n);
            d += n;
            off += n;
        }
        return len;
    }
}
