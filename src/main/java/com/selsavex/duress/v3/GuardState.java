package com.selsavex.duress.v3;

import java.util.ArrayList;

/** The protection status: its worst level, title and lines. */
public final class GuardState {
    public final GuardLevel level;
    public final String title;
    public final ArrayList<GuardLine> lines;

    public GuardState(GuardLevel level, String title, ArrayList<GuardLine> lines) {
        this.level = level;
        this.title = title;
        this.lines = lines;
    }
}
