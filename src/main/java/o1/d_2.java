package o1;

import java.util.concurrent.atomic.AtomicReference;

/** BouncyCastle's CryptoServicesRegistrar: a holds the services constraints in force. */
public final class d_2 {
    public static final AtomicReference<c_2> a = new AtomicReference<>(new c_2() {
    });
}
