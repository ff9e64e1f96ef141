package crypto;

/** BouncyCastle's CryptoServicesConstraints (the default one checks nothing). */
public interface ServicesConstraints {
}
