package com.selsavex.duress.v3;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Periodic job 360018 scheduled by GateState.scheduleUpdateJob: runs an automatic update check on
 * GateState's executor and reports the job finished when the check is done.
 */
public final class PhoneUpdateJob extends JobService {
    private volatile boolean stopped;

    @Override
    public boolean onStartJob(JobParameters params) {
        stopped = false;
        GateState.checkForUpdates(this, false, () -> !stopped, () -> {
            jobFinished(params, false);
            return null;
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The running download checks shouldContinue and stops; the job runs again next period.
        stopped = true;
        return true;
    }
}
