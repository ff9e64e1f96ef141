/*
 * Value holder for a profile's id, display label and list of categories, equal only when all three
 * fields are equal.
 */
package com.selsavex.duress.v3;

import java.util.ArrayList;

public final class Profile {
    public final String id;
    public final String label;
    public final ArrayList categories;

    public Profile(String id, String label, ArrayList categories) {
        this.id = id;
        this.label = label;
        this.categories = categories;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Profile)) {
            return false;
        }
        Profile profile = (Profile) obj;
        // Fields are dereferenced directly, so a null id, label or list in this object makes
        // equals throw.
        return this.id.equals(profile.id) && this.label.equals(profile.label) && this.categories.equals(profile.categories);
    }

    @Override
    public final int hashCode() {
        // The id hash times 31 and the label go through support.HashUtil.mixHash, and the
        // categories hash is added to that result.
        return this.categories.hashCode() + support.HashUtil.mixHash(this.id.hashCode() * 31, 31, this.label);
    }

    @Override
    public final String toString() {
        return "ProfileV3(id=" + this.id + ", label=" + this.label + ", categories=" + this.categories + ")";
    }
}
