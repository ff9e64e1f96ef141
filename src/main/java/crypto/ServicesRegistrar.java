package crypto;

import java.util.concurrent.atomic.AtomicReference;

/** BouncyCastle's CryptoServicesRegistrar: servicesConstraints holds the constraints in force. */
public final class ServicesRegistrar {
    public static final AtomicReference<ServicesConstraints> servicesConstraints = new AtomicReference<>(new ServicesConstraints() {
    });
}
