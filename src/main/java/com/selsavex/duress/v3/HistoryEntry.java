/*
 * Value holder for one history record whose fields are final; equals, hashCode and toString all
 * cover the same five fields in the same order, so entries with equal fields act as the same key
 * in hash-based maps and sets.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

/** One received signal record kept in the on-device history. */
public final class HistoryEntry {
    public final String intentId;
    public final String receivedAt;
    public final String source;
    public final String kind;
    /**
     * A raw ArrayList, so equality compares it element by element in order through
     * ArrayList.equals.
     */
    public final ArrayList events;

    public HistoryEntry(
            String intentId,
            String receivedAt,
            String source,
            String kind,
            ArrayList events) {
        this.intentId = intentId;
        this.receivedAt = receivedAt;
        this.source = source;
        this.kind = kind;
        this.events = events;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HistoryEntry) {
                // Only intentId is compared null-safely; the other four fields are dereferenced
                // directly, so they must be non-null for equals and hashCode to work.
                if (Intrinsics.areEqual(this.intentId, ((HistoryEntry) other).intentId)) {
                    if (this.receivedAt.equals(((HistoryEntry) other).receivedAt)) {
                        if (this.source.equals(((HistoryEntry) other).source)) {
                            if (this.kind.equals(((HistoryEntry) other).kind)) {
                                if (this.events.equals(((HistoryEntry) other).events)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Objects.hashCode gives 0 for a null intentId, which matches the null-safe comparison in
        // equals.
        int result = Objects.hashCode(this.intentId);

        // Each step multiplies by 31 and adds the next field's hash, so a null intentId starts as
        // 0*31 plus the receivedAt hash.
        result = result * 31 + this.receivedAt.hashCode();

        result = result * 31 + this.source.hashCode();

        result = result * 31 + this.kind.hashCode();
        result = result * 31 + this.events.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "HistoryEntry(intentId="
                + this.intentId
                + ", receivedAt="
                + this.receivedAt
                + ", source="
                + this.source
                + ", kind="
                + this.kind
                + ", events="
                + this.events
                + ')';
    }
}
