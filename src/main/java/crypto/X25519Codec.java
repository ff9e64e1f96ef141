package crypto;

/** The 128-bit halves of decode/encode that BouncyCastle's X25519Field keeps private. */
public final class X25519Codec {
    private static final int M25 = 0x01FFFFFF;
    private static final int M26 = 0x03FFFFFF;

    /** Reads 16 little-endian bytes from bs at off into five limbs of z at zOff. */
    public static void decode128(byte[] bs, int off, int[] z, int zOff) {
        int t0 = le32(bs, off), t1 = le32(bs, off + 4), t2 = le32(bs, off + 8), t3 = le32(bs, off + 12);
        z[zOff] = t0 & M26;
        z[zOff + 1] = ((t1 << 6) | (t0 >>> 26)) & M26;
        z[zOff + 2] = ((t2 << 12) | (t1 >>> 20)) & M25;
        z[zOff + 3] = ((t3 << 19) | (t2 >>> 13)) & M26;
        z[zOff + 4] = t3 >>> 7;
    }

    /** Writes five limbs of x at xOff as 16 little-endian bytes into bs at off. */
    public static void encode128(int[] x, int xOff, byte[] bs, int off) {
        int x0 = x[xOff], x1 = x[xOff + 1], x2 = x[xOff + 2], x3 = x[xOff + 3], x4 = x[xOff + 4];
        putLe32(x0 | (x1 << 26), bs, off);
        putLe32((x1 >>> 6) | (x2 << 20), bs, off + 4);
        putLe32((x2 >>> 12) | (x3 << 13), bs, off + 8);
        putLe32((x3 >>> 19) | (x4 << 7), bs, off + 12);
    }

    private static int le32(byte[] bs, int off) {
        return (bs[off] & 0xFF) | (bs[off + 1] & 0xFF) << 8 | (bs[off + 2] & 0xFF) << 16 | bs[off + 3] << 24;
    }

    private static void putLe32(int n, byte[] bs, int off) {
        bs[off] = (byte) n;
        bs[off + 1] = (byte) (n >>> 8);
        bs[off + 2] = (byte) (n >>> 16);
        bs[off + 3] = (byte) (n >>> 24);
    }
}
