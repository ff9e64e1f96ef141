package app.scheduling;

/** Stand-in for the datatransport Clock: milliseconds now. */
public interface Clock {
    long now();
}
