package w0;

import org.bouncycastle.util.Arrays;

/** BouncyCastle's Arrays.clone (null stays null). */
public final class e {
    public static byte[] a(byte[] data) {
        return Arrays.clone(data);
    }
}
