package com.selsavex.duress.v3;

/** The server link line on the main page. */
public final class Line {
    public final String text;
    public final LinkLevel level;

    public Line(String text, LinkLevel level) {
        this.text = text;
        this.level = level;
    }
}
