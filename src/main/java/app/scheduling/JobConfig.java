package app.scheduling;

import java.util.Map;

/** Stand-in for the datatransport SchedulerConfig: a clock and one policy per priority. */
public final class JobConfig {
    public final Clock clock;
    public final Map<JobPriority, JobPolicy> policies;

    public JobConfig(Clock clock, Map<JobPriority, JobPolicy> policies) {
        this.clock = clock;
        this.policies = policies;
    }
}
