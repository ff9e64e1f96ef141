/*
 * Runs once an unbind answer has been attempted. It shows one of three messages, chosen from the
 * succeeded and allow flags, and then reloads the device list.
 */
package com.selsavex.duress.v3;

/** Reports an unbind decision: sent (allowed or denied) or not sent; then reloads the devices. */
public final class ShowResultTask implements Runnable {
    public final DuressV3Activity activity;
    public final boolean allow;
    public final boolean succeeded;

    public ShowResultTask(DuressV3Activity activity, boolean allow, boolean succeeded) {
        this.activity = activity;
        this.allow = allow;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        // If the activity is gone, neither a message nor a reload happens.
        if (activity.isDestroyed()) {
            return;
        }
        // A failed send takes precedence, so allow is checked only when succeeded is true.
        if (!succeeded) {
            activity.showInfo("\u041e\u0442\u0432\u0435\u0442 \u043d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d", "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u0432\u044f\u0437\u044c \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435.");
        } else if (allow) {
            activity.showInfo("\u041e\u0442\u0432\u044f\u0437\u043a\u0430 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0430", "\u0421\u0435\u0440\u0432\u0435\u0440 \u043e\u0442\u0432\u044f\u0437\u0430\u043b \u041f\u041a.");
        } else {
            activity.showInfo("\u041e\u0442\u0432\u044f\u0437\u043a\u0430 \u0437\u0430\u043f\u0440\u0435\u0449\u0435\u043d\u0430", "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u0442 Duress \u043d\u0430 \u041f\u041a.");
        }
        // The reload runs after every one of the three messages, so the list reflects the server's
        // decision.
        activity.loadDevices();
    }
}
