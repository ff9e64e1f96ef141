/*
 * Value holder for an intent id and the list of events recorded for it, with equality and hashing
 * over both fields.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;

public final class IntentReceipt {
    public final String intentId;
    public final ArrayList events;

    public IntentReceipt(String intentId, ArrayList arrayList) {
        this.intentId = intentId;
        this.events = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntentReceipt)) {
            return false;
        }
        IntentReceipt intentReceipt = (IntentReceipt) obj;
        // Both fields are dereferenced directly, so a null id or event list in this object makes
        // equals throw NullPointerException.
        return this.intentId.equals(intentReceipt.intentId) && this.events.equals(intentReceipt.events);
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the id hash plus the list hash, using the same fields as equals so
        // equal receipts hash alike.
        return this.events.hashCode() + (this.intentId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "IntentReceiptV3(intentId=" + this.intentId + ", events=" + this.events + ")";
    }
}
