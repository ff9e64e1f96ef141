package app.scheduling;

/** Stand-in for the datatransport Priority. */
public enum JobPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
