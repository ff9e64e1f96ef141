package com.selsavex.duress.v3;

/** Off the UI thread: asks whether the reset helper answers and shows it in the settings line. */
public final class AdbRelayTask implements Runnable {
    public final DuressV3Activity activity;
    public final int reset;
    public final int mode;

    public AdbRelayTask(DuressV3Activity activity, int reset, int mode) {
        this.activity = activity;
        this.reset = reset;
        this.mode = mode;
    }

    @Override
    public void run() {
        boolean ready = LocalAdbRecovery.ping(activity);
        activity.runOnUiThread(new SecurityStatusUpdater(reset, activity, ready));
    }
}
