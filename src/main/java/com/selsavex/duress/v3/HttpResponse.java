/*
 * Holds an HTTP status code and the raw response body bytes as a value with equality, hashing and
 * a readable string form.
 */
package com.selsavex.duress.v3;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class HttpResponse {
    public final int code;
    public final byte[] body;

    public HttpResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpResponse)) {
            return false;
        }
        HttpResponse response = (HttpResponse) obj;
        if (this.code != response.code) {
            return false;
        }
        // Intrinsics.areEqual uses the array's own equals, which compares identity, so two
        // responses with equal but distinct body arrays are unequal.
        return Intrinsics.areEqual(this.body, response.body);
    }

    @Override
    public final int hashCode() {
        // Computed as 31 times code plus the content hash of body; code 200 with an empty array
        // gives 6200 + 1 = 6201, and a null body adds 0.
        return Arrays.hashCode(this.body) + (Integer.hashCode(this.code) * 31);
    }

    @Override
    public final String toString() {
        // Prints the bytes as a decimal list such as [72, 105]; a null body prints null.
        String description = Arrays.toString(this.body);
        return "Response(code=" + this.code + ", body=" + description + ")";
    }
}
