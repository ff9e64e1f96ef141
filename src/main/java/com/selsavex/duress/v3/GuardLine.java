/*
 * Holds one protection status line as a level plus text, with value equality.
 */
package com.selsavex.duress.v3;

import java.util.Objects;

/** One line of the protection status, with its level. */
public final class GuardLine {
    public final GuardLevel level;
    public final String text;

    public GuardLine(GuardLevel level, String text) {
        this.level = level;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        // Two lines are equal only if both the level and the text match; text must not be null.
        return other instanceof GuardLine && level == ((GuardLine) other).level && text.equals(((GuardLine) other).text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(level, text);
    }
}
