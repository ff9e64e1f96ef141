/*
 * Dialog button handler whose mode picks the action. Mode 0 runs ResetAndStatusTask on a new
 * background thread. Any other mode dispatches a "button" signal through DuressTrigger with the
 * activity's current config.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;

public final class ResetClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DuressV3Activity activity;

    public ResetClickListener(DuressV3Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        DuressV3Activity activity = this.activity;
        switch (this.mode) {
            case 0:
                // The reset runs on its own Thread with the application context. A StartupStepTask
                // bound to the activity is passed as its follow-up.
                Thread thread = new Thread(new ResetAndStatusTask(activity.getApplicationContext(), new StartupStepTask(activity, 5)));
                thread.start();
                return;
            default:
                DuressTrigger.dispatchSignal(activity, "button", activity.config, null, 8);
                return;
        }
    }
}
