package app.scheduling;

/** Stand-in for the datatransport SchedulerConfig.Flag. */
public enum ConstraintType {
    NETWORK_UNMETERED,
    DEVICE_IDLE
}
