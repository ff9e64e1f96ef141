/*
 * Value type for an app entry as built by JsonParsers.parseInventory: an app id, a display label
 * and its list of Profile objects. Equality and hashing both use all three fields.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;

import hashing.HashUtil;

public final class InventoryApp {
    public final String app;
    public final String label;
    public final ArrayList profiles;

    public InventoryApp(String app, String label, ArrayList profiles) {
        this.app = app;
        this.label = label;
        this.profiles = profiles;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InventoryApp)) {
            return false;
        }
        final InventoryApp o = (InventoryApp) other;
        // Compares app, then label, then profiles, and stops at the first mismatch. equals is
        // called on this object's fields directly, so a null app or label throws
        // NullPointerException.
        return !this.app.equals(o.app)
                ? false
                : !this.label.equals(o.label)
                        ? false
                        : this.profiles.equals(o.profiles);
    }

    @Override
    public final int hashCode() {
        // Folds app, label and profiles into one hash in field order. These are the same fields
        // equals compares, so equal objects hash alike.
        int hash = HashUtil.combine(this.app.hashCode() * 31, 31, this.label);
        return this.profiles.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "InventoryAppV3(app=" + this.app + ", label=" + this.label + ", profiles=" + this.profiles + ")";
    }
}
