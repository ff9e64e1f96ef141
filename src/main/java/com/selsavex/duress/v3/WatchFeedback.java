package com.selsavex.duress.v3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * A status message for the watch, either final or in progress. detail is checked non-null.
 * headline is dereferenced in equals and hashCode, so it must not be null either.
 */
public final class WatchFeedback {
    public final boolean isFinal;
    public final String headline;
    public final String detail;

    public WatchFeedback(String str, boolean z, String str2) {
        Intrinsics.checkNotNullParameter(str2, "detail");
        this.isFinal = z;
        this.headline = str;
        this.detail = str2;
    }

    /**
     * encode joins fields with '|', so each of '|', '\n' and '\r' becomes a space before
     * take applies the limit i. encode uses 60 for the headline and 120 for the detail.
     */
    public static final String sanitize(int i, String str) {
        String cleaned = str;
        for (char c : new char[]{'|', '\n', '\r'}) {
            cleaned = StringsKt.replace(cleaned, c, ' ', false);
        }
        return StringsKt.take(cleaned, i);
    }

    // Pipe-separated form: "F" for final or "P", then headline and detail.
    public final String encode() {
        String str;
        boolean z = this.isFinal;
        String str2 = this.headline;
        String str3 = this.detail;
        if (z) {
            // Example: a final message "Ok" with detail "done" encodes as "F|Ok|done" when
            // sanitize leaves both unchanged.
            str = "F|" + sanitize(60, str2) + "|" + sanitize(120, str3);
        } else {
            str = "P|" + sanitize(60, str2) + "|" + sanitize(120, str3);
        }
        return str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof WatchFeedback) && this.isFinal == ((WatchFeedback) obj).isFinal && this.headline.equals(((WatchFeedback) obj).headline) && Intrinsics.areEqual(this.detail, ((WatchFeedback) obj).detail);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.detail.hashCode() + support.HashUtil.mixHash(Boolean.hashCode(this.isFinal) * 31, 31, this.headline);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("WatchFeedback(final=");
        sb.append(this.isFinal);
        sb.append(", headline=");
        sb.append(this.headline);
        sb.append(", detail=");
        return support.HashUtil.appendAndBuild(sb, this.detail, ")");
    }
}
