package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.widget.Button;
import app.background.BackgroundTask;

/**
 * Disables the confirm button and queues the reset work on the worker of
 * {@link PhoneResetActivity}.
 */
public final class PhoneResetConfirmListener implements DialogInterface.OnClickListener {

    public final Button button;
    public final PhoneResetActivity activity;

    public PhoneResetConfirmListener(Button button, PhoneResetActivity activity) {
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface ignored1, int ignored2) {
        // Disabled before queueing so a second tap cannot queue the reset twice. The button goes
        // along with the task.
        button.setEnabled(false);
        activity.worker.execute(new BackgroundTask(activity, 11, button));
    }
}
