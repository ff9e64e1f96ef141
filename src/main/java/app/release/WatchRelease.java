/*
 * Describes one watch update release and checks its signature. toSignedPayload serialises the
 * fields into a fixed byte form, and verifySignature checks the stored base64 signature over those
 * bytes with an embedded EC public key. equals, hashCode and toString cover all six fields.
 */
package app.release;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import support.HashUtil;

import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

public final class WatchRelease {
    public final String certificateSha256;
    public final long size;
    public final String sha256;
    public final String signature;
    public final String version;
    public final long versionCode;

    public WatchRelease(long versionCode, String version, String sha256, String certificateSha256, long size, String signature) {
        this.versionCode = versionCode;
        this.version = version;
        this.sha256 = sha256;
        this.certificateSha256 = certificateSha256;
        this.size = size;
        this.signature = signature;
    }

    /**
     * The signed bytes are a fixed header line followed by compact JSON with keys in alphabetical
     * order and a fixed package_id. Any change to text, order or spacing makes signatures over the
     * old form fail. Example tail for size 100 and versionCode 7:
     * "size":100,"version":"...","version_code":7}.
     */
    public final byte[] toSignedPayload() {
        StringBuilder sb = new StringBuilder();
        sb.append("AXM_DURESS_WATCH_UPDATE_V1\n");
        sb.append("{\"certificate_sha256\":\"");
        sb.append(this.certificateSha256);
        sb.append("\",\"package_id\":\"com.axm.duress\",\"sha256\":\"");
        sb.append(this.sha256);
        sb.append("\",\"size\":");
        sb.append(this.size);
        sb.append(",\"version\":\"");
        sb.append(this.version);
        sb.append("\",\"version_code\":");
        sb.append(this.versionCode);
        sb.append('}');
        String string = sb.toString();
        // UTF-8 fixes the byte form regardless of the platform default charset.
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        return bytes;
    }

    /**
     * Returns false instead of throwing for any failure, including a malformed key, an undecodable
     * base64 signature or an unsupported algorithm; the decoded signature must be the DER form
     * SHA256withECDSA expects.
     */
    public static boolean verifySignature(WatchRelease watchRelease) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEDYZtdGTqztszt4c1SL3NDooRVW0VpfuN17ICDShgxcTxj7HejyMD6By7+nmH/TsdeNKROro87AWspx0VR+AWaw==")));
            // SHA256withECDSA hashes the payload with SHA-256 before the ECDSA check, so the whole
            // payload is passed in.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update(watchRelease.toSignedPayload());
            return signature.verify(Base64.getDecoder().decode(watchRelease.signature));
        } catch (Exception e) {
            return false;
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WatchRelease)) {
            return false;
        }
        WatchRelease watchRelease = (WatchRelease) other;
        // Field-by-field value equality; the string fields compare null-safely.
        return this.versionCode == watchRelease.versionCode && Intrinsics.areEqual(this.version, watchRelease.version) && Intrinsics.areEqual(this.sha256, watchRelease.sha256) && Intrinsics.areEqual(this.certificateSha256, watchRelease.certificateSha256) && this.size == watchRelease.size && Intrinsics.areEqual(this.signature, watchRelease.signature);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines all six fields with multiplier 31, so equal releases hash equally; signature
        // must be non-null here or the call throws.
        return this.signature.hashCode() + ((Long.hashCode(this.size) + HashUtil.mixHash(HashUtil.mixHash(HashUtil.mixHash(Long.hashCode(this.versionCode) * 31, 31, this.version), 31, this.sha256), 31, this.certificateSha256)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("WatchRelease(versionCode=");
        sb.append(this.versionCode);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", sha256=");
        sb.append(this.sha256);
        sb.append(", certificateSha256=");
        sb.append(this.certificateSha256);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", signature=");
        return HashUtil.appendAndBuild(sb, this.signature, ")");
    }
}
