/*
 * Replaces every occurrence of oldValue with newValue, matching case exactly because ignoreCase is
 * false.
 */
package text;

import kotlin.text.StringsKt;

/** Kotlin's StringsKt.replace(String, String, String). */
public final class RegionMatcher {
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }
}
