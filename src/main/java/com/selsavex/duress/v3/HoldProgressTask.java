package com.selsavex.duress.v3;

import android.os.SystemClock;


/**
 * One frame of a hold on the ring: fills the ring for the time held out of config.holdMillis and
 * reposts itself; once full it sends the "button" duress signal and resets the hold.
 */
public final class HoldProgressTask implements Runnable {
    public final DuressV3Activity activity;
    public final long startedAt;

    public HoldProgressTask(DuressV3Activity activity, long startedAt) {
        this.activity = activity;
        this.startedAt = startedAt;
    }

    @Override
    public void run() {
        HoldState hold = DuressV3Activity.access$getHold$p(activity);
        if (!hold.active || hold.task != this) {
            return;
        }
        V3Config config = DuressV3Activity.access$getConfig$p(activity);
        float progress = (SystemClock.uptimeMillis() - startedAt) / (float) Math.max(1L, config.holdMillis);
        DuressV3Activity.access$getRing$p(activity).setProgress(progress);
        if (progress < 1f) {
            DuressV3Activity.access$getHandler$p(activity).postDelayed(this, 16L);
            return;
        }
        DuressV3Activity.access$cancelHold(activity);
        DuressTrigger.dispatchSignal(activity, "button", config, null, 8);
        DuressV3Activity.access$getLastLine$p(activity).setText(AppDefaults.lastSignalText(activity));
    }
}
