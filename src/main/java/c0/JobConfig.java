package c0;

import java.util.Map;

import U.JobPriority;
import Z.Clock;

/** Stand-in for the datatransport SchedulerConfig: a clock and one policy per priority. */
public final class JobConfig {
    public final Clock clock;
    public final Map<JobPriority, JobPolicy> policies;

    public JobConfig(Clock clock, Map<JobPriority, JobPolicy> policies) {
        this.clock = clock;
        this.policies = policies;
    }
}
