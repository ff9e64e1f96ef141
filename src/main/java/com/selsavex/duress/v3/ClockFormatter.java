package com.selsavex.duress.v3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats a millisecond timestamp as the local time of day for the server link line. */
public final class ClockFormatter {
    public static final ClockFormatter INSTANCE = new ClockFormatter();

    public String clock(long epochMillis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date(epochMillis));
    }
}
