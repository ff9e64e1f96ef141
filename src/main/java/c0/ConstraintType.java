package c0;

/** Stand-in for the datatransport SchedulerConfig.Flag. */
public enum ConstraintType {
    NETWORK_UNMETERED,
    DEVICE_IDLE
}
