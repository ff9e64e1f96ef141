package o1;

/** BouncyCastle's CryptoServicesConstraints (the default one checks nothing). */
public interface c_2 {
}
