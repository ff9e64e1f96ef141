/*
 * Holds an app, a profile and a list of categories in final fields. The three fields together form
 * the identity used by equals and hashCode, so a selection can serve as a set element or map key.
 */
package com.selsavex.duress.v3;

import java.util.List;
import java.util.Objects;

/**
 * One (app, profile, categories) selection; identity is the whole triple.
 */
public final class ScopeSelection {
    public final String app;
    public final String profile;
    /**
     * List equality is element-wise and ordered, so the same categories in another order make a
     * different selection.
     */
    public final List categories;

    public ScopeSelection(String app, String profile, List categories) {
        this.app = app;
        this.profile = profile;
        this.categories = categories;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScopeSelection)) {
            return false;
        }
        ScopeSelection other = (ScopeSelection) o;
        if (!Objects.equals(app, other.app)) {
            return false;
        }
        if (!Objects.equals(profile, other.profile)) {
            return false;
        }
        if (!Objects.equals(categories, other.categories)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (app·31 + profile)·31 + categories. All three must be non-null here, unlike in
        // equals.
        int result = (app.hashCode() * 31 + profile.hashCode()) * 31;
        return categories.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The printed label is ScopeSelectionV3, not the class name.
        return "ScopeSelectionV3(app=" + app + ", profile=" + profile + ", categories=" + categories + ")";
    }
}
