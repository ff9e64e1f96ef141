package crypto;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;

/**
 * BouncyCastle's HKDFBytesGenerator with its state open: the HMac (keyed with the PRK by the
 * caller), the hash length, the bytes generated so far, the info and the current block T(n).
 */
public final class HkdfGenerator {
    public final HMac hMacHash;
    public final int hashLen;
    public int generatedBytes;
    public byte[] info;
    public byte[] currentT;

    public HkdfGenerator(Digest digest) {
        this.hMacHash = new HMac(digest);
        this.hashLen = digest.getDigestSize();
    }

    /** RFC 5869 expand: writes len bytes into out. */
    public int generateBytes(int len, byte[] out) {
        if (generatedBytes + len > 255 * hashLen) {
            throw new DataLengthException("HKDF may only be used for 255 * HashLen bytes of output");
        }
        for (int off = 0; off < len; ) {
            if (generatedBytes % hashLen == 0) {
                if (generatedBytes != 0) {
                    hMacHash.update(currentT, 0, hashLen);
                }
                hMacHash.update(info, 0, info.length);
                hMacHash.update((byte) (generatedBytes / hashLen + 1));
                hMacHash.doFinal(currentT, 0);
            }
            int n = Math.min(hashLen - generatedBytes % hashLen, len - off);
            System.arraycopy(currentT, generatedBytes % hashLen, out, off, n);
            generatedBytes += n;
            off += n;
        }
        return len;
    }
}
