/*
 * Builds signed tokens and reads pieces of DER-encoded data. encodePayload validates its inputs
 * and packs them into a fixed binary layout. formatToken joins that payload and a 64-byte
 * signature as "AXM1.<payload>.<signature>" in unpadded base64url, and sha256Prefix gives the
 * first 8 bytes of a SHA-256 digest. readDerInteger, readDerLength and readByte share a Ref.IntRef
 * cursor that each read advances, so they must be called in the order the fields appear; toFixed32
 * left-pads a BigInteger to 32 bytes. Malformed input is rejected with IllegalArgumentException.
 */
package com.selsavex.duress.v3;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlin.text.CharsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;

public abstract class AxmTokenCodec {
    /**
     * Maps each accepted source name to the one-byte code written into the payload; encodePayload
     * rejects any name not in this map.
     */
    public static final Object sourceCodes;
    /**
     * Device ids must be exactly 32 lowercase hex characters, which pack into 16 bytes.
     */
    public static final Regex idPattern = new Regex("[0-9a-f]{32}");

    static {
        Pair[] pairArr = new Pair[5];
        pairArr[0] = new Pair("button", 1);
        pairArr[1] = new Pair("volume_up", 2);
        pairArr[2] = new Pair("volume_down", 3);
        pairArr[3] = new Pair("watch", 4);
        pairArr[4] = new Pair("phone", 5);
        sourceCodes = MapsKt.mapOf(pairArr);
    }

    /**
     * Uses the URL-safe alphabet with no '=' padding, so the parts contain no '+', '/' or '=' and
     * can be joined with dots.
     */
    public static String base64Url(byte[] data) {
        String str = Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        Intrinsics.checkNotNullExpressionValue(str, "encodeToString(...)");
        return str;
    }

    /**
     * Returns the byte at cursor.element as 0..255 and advances the cursor. Reading past the end throws
     * "der" rather than an index error.
     */
    public static final int readByte(Ref.IntRef cursor, byte[] der) {
        int i = cursor.element;
        if (i >= der.length) {
            throw new IllegalArgumentException("der");
        }
        cursor.element = i + 1;
        return der[i] & 255;
    }

    // Reads a DER INTEGER (tag 2) of 1 to 33 bytes.
    public static final byte[] readDerInteger(Ref.IntRef cursor, byte[] der) {
        if (readByte(cursor, der) == 2) {
            int length = readDerLength(cursor, der);
            // Up to 33 bytes allows a 32-byte value plus the leading zero byte DER adds when the
            // top bit is set.
            if (1 <= length && length < 34) {
                int start = cursor.element;
                int end = start + length;
                // The whole value must fit in der before it is copied and the cursor moves past
                // it.
                if (end <= der.length) {
                    byte[] value = ArraysKt.copyOfRange(der, start, end);
                    cursor.element += length;
                    return value;
                }
            }
            throw new IllegalArgumentException("der");
        }
        throw new IllegalArgumentException("der");
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Returns only an 8-byte prefix of the 32-byte digest.
     */
    public static byte[] sha256Prefix(byte[] data) {
        try {
            byte[] bArrDigest = MessageDigest.getInstance("SHA-256").digest(data);
            Intrinsics.checkNotNullExpressionValue(bArrDigest, "digest(...)");
            byte[] bArrCopyOf = Arrays.copyOf(bArrDigest, 8);
            Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
            return bArrCopyOf;
        } catch (Throwable th) {
            // Checked exceptions from getInstance pass through as they are, without wrapping.
            throw rethrow(th);
        }
    }

    /**
     * toByteArray is two's-complement and may add a sign byte: a 32-byte magnitude with its top
     * bit set comes out as 33 bytes led by 0, and that 0 is dropped. Shorter values are
     * zero-padded on the left, so 30 bytes get 2 leading zeros.
     */
    public static byte[] toFixed32(BigInteger bigInteger) {
        byte[] byteArray = bigInteger.toByteArray();
        if (byteArray.length > 32 && byteArray[0] == 0) {
            byteArray = ArraysKt.copyOfRange(byteArray, 1, byteArray.length);
        }
        if (byteArray.length <= 32) {
            return ArraysKt.plus(new byte[32 - byteArray.length], byteArray);
        }
        // Reached when the value still needs more than 32 bytes after the sign byte is dropped.
        throw new IllegalArgumentException("integer too large");
    }

    // DER length: short form, or long form whose low 7 bits give the byte count.
    public static final int readDerLength(Ref.IntRef cursor, byte[] der) {
        int first = readByte(cursor, der);
        if (first < 128) {
            return first;
        }
        // In long form the low 7 bits count the length bytes that follow: first 0x82 reads two
        // more bytes, and 0x01 0x00 gives 256.
        int count = first & 127;
        int value = 0;
        for (int i2 = 0; i2 < count; i2++) {
            value = (value << 8) | readByte(cursor, der);
        }
        return value;
    }

    // Layout: version 1, kid (8), intent id (16), sent_at (40-bit big-endian), kind, source, id count, raw device ids.
    public static byte[] encodePayload(byte[] kid, byte[] intentId, long sentAt, String source, List deviceIds, int kind) {
        try {
            Intrinsics.checkNotNullParameter(deviceIds, "deviceIds");
            if (kid.length != 8 || intentId.length != 16) {
                throw new IllegalArgumentException("kid/intent_id");
            }
            // sent_at must fit in 40 bits, from 0 to 2^40-1, because only five bytes are written
            // for it.
            if (0 > sentAt || sentAt >= 0x10000000000L) {
                throw new IllegalArgumentException("sent_at");
            }
            Integer num = (Integer) ((Map) sourceCodes).get(source);
            if (num == null) {
                throw new IllegalArgumentException("source");
            }
            int sourceCode = num.intValue();
            // Only kinds 1 and 2 are accepted. Kind 2 also needs at least one device id, while
            // kind 1 may have an empty list.
            if (kind != 1 && kind != 2) {
                throw new IllegalArgumentException("kind");
            }
            if (kind == 2 && deviceIds.isEmpty()) {
                throw new IllegalArgumentException("explicit devices required");
            }
            // Allows at most 50 ids and no duplicates; the cap also keeps the count within the
            // single byte written below.
            if (deviceIds.size() > 50 || CollectionsKt.toSet(deviceIds).size() != deviceIds.size()) {
                throw new IllegalArgumentException("device_ids");
            }
            if (!deviceIds.isEmpty()) {
                for (String deviceId : (List<String>) deviceIds) {
                    if (!idPattern.matches(deviceId)) {
                        throw new IllegalArgumentException("device_ids");
                    }
                }
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(1);
            byteArrayOutputStream.write(kid);
            byteArrayOutputStream.write(intentId);
            // Writes big-endian: shifts 32 down to 0 emit the five low bytes, most significant
            // first.
            for (int shift : new int[]{32, 24, 16, 8, 0}) {
                byteArrayOutputStream.write((int) ((sentAt >> shift) & 255));
            }
            byteArrayOutputStream.write(kind);
            byteArrayOutputStream.write(sourceCode);
            byteArrayOutputStream.write(deviceIds.size());
            for (String deviceId : (List<String>) deviceIds) {
                // Each pair of hex characters becomes one byte; the pattern check above guarantees
                // 32 characters, so 16 bytes.
                int length = deviceId.length() / 2;
                byte[] idBytes = new byte[length];
                for (int n = 0; n < length; n++) {
                    String strSubstring = deviceId.substring(n * 2, (n * 2) + 2);
                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                    CharsKt.checkRadix(16);
                    // parseInt gives 0 to 255, and the cast keeps the low 8 bits, so "ff" is
                    // stored as -1.
                    idBytes[n] = (byte) Integer.parseInt(strSubstring, 16);
                }
                byteArrayOutputStream.write(idBytes);
            }
            byte[] result = byteArrayOutputStream.toByteArray();
            Intrinsics.checkNotNullExpressionValue(result, "toByteArray(...)");
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static String formatToken(byte[] payload, byte[] signature) {
        // Only the signature length is checked here; the payload is encoded as given.
        if (signature.length != 64) {
            throw new IllegalArgumentException("signature");
        }
        return "AXM1." + base64Url(payload) + "." + base64Url(signature);
    }
}
