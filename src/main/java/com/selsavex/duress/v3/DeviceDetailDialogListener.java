package com.selsavex.duress.v3;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation routines of {@link DeviceDetailActivity}, selected by {@link #action}:
 *
 * <ol start="0">
 *   <li>{@link #CONFIRM_UNPAIR} — start unpairing the PC in the background.</li>
 *   <li>{@link #CONFIRM_DISMOUNT} — send the VeraCrypt dismount command.</li>
 * </ol>
 */
public final class DeviceDetailDialogListener implements DialogInterface.OnClickListener {

    static final int CONFIRM_UNPAIR = 0;
    static final int CONFIRM_DISMOUNT = 1;

    public final int action;
    public final DeviceDetailActivity activity;

    /**
     * Any action other than CONFIRM_UNPAIR sends the dismount command.
     */
    public DeviceDetailDialogListener(DeviceDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        DeviceDetailActivity a = activity;
        switch (action) {
            case CONFIRM_UNPAIR:
                // The unpair checks and network calls run on the executor, not on the dialog's
                // click thread.
                a.executor.execute(new DeviceDetailTask(a, DeviceDetailTask.UNPAIR));
                return;
            default: // CONFIRM_DISMOUNT
                // Set before sending so the dismount button shows no further confirmation while
                // this command is in progress.
                a.pendingSave = true;
                a.note.setText("Отправка команды VeraCrypt…");
                Context appCtx = a.getApplicationContext();
                SignalDeliveryService.deliver(
                        appCtx,
                        new SignalCommandTask(a, SignalCommandTask.LOCK_SCREEN),
                        new SignalCommandTask(a, SignalCommandTask.DISMOUNT_STATUS));
        }
    }
}
