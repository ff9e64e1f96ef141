package app.scheduling;

import java.util.Set;

/** Stand-in for the datatransport SchedulerConfig.ConfigValue: delays in ms and the flags. */
public final class JobPolicy {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set<ConstraintType> flags;

    public JobPolicy(long delta, long maxAllowedDelay, Set<ConstraintType> flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
