/*
 * Runs on a background thread, reads the current arm config from NetwatchArmStore, asks whether
 * arming is possible, and posts a SecurityActionTask with that answer to the activity's UI thread.
 * Any throwable from the check becomes false, so the UI side always receives a result.
 */
package com.selsavex.duress.v3;

import kotlin.Result;

/**
 * Checks off the UI thread whether arming is possible and posts the result back to the activity.
 */
public final class ActivityCheckTask implements Runnable {
    /**
     * Selects which SecurityActionTask mode is posted: 0 posts mode 1, and any other value posts
     * mode 0.
     */
    public final int mode;
    public final DuressV3Activity activity;

    public ActivityCheckTask(DuressV3Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DuressV3Activity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Object payload;
                try {
                    payload = NetwatchArmStore.canArm(activity, NetwatchArmStore.INSTANCE.currentConfig(activity));
                } catch (Throwable error) {
                    payload = new Result.Failure(error);
                }

                if (payload instanceof Result.Failure) {
                    payload = false;
                }

                boolean readyResult = (Boolean) payload;
                activity.runOnUiThread(new SecurityActionTask(1, activity, readyResult));
                return;
            }
            default: {
                Object payload;
                try {
                    payload = NetwatchArmStore.canArm(activity, NetwatchArmStore.INSTANCE.currentConfig(activity));
                } catch (Throwable error) {
                    payload = new Result.Failure(error);
                }

                if (payload instanceof Result.Failure) {
                    payload = false;
                }

                boolean armReady = (Boolean) payload;
                activity.runOnUiThread(new SecurityActionTask(0, activity, armReady));
                return;
            }
        }
    }
}
