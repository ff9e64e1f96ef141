package s1;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.macs.HMac;

/** BouncyCastle's HMac; a is its digest, b init, a(out) doFinal. */
public final class a_2 extends HMac {
    public final p1.b_2 a;

    public a_2(p1.b_2 digest) {
        super(digest);
        this.a = digest;
    }

    public void b(CipherParameters params) {
        init(params);
    }

    public int a(byte[] out) {
        return doFinal(out, 0);
    }
}
