package com.selsavex.duress.v3;

import android.content.Intent;
import android.view.View;
import app.background.BackgroundTask;

/**
 * Click routines of {@link DeviceDetailActivity}, selected by {@link #action}:
 *
 * <ol start="0">
 *   <li>{@link #SAVE} — save the collected selections in the background.</li>
 *   <li>{@link #REFRESH} — reload the device status.</li>
 *   <li>{@link #UNPAIR} — ask for confirmation before unpairing the PC.</li>
 *   <li>{@link #MOUNT} — open the mount screen.</li>
 *   <li>{@link #REMOVE} — remove the device, then close the screen.</li>
 *   <li>{@link #NETWATCH_SETUP} — open the netwatch setup screen.</li>
 *   <li>{@link #READINESS} — open the readiness screen.</li>
 * </ol>
 *
 * Any other action asks for confirmation before dismounting the VeraCrypt volumes.
 */
public final class DeviceDetailClickListener implements View.OnClickListener {

    static final int SAVE = 0;
    static final int REFRESH = 1;
    static final int UNPAIR = 2;
    static final int MOUNT = 3;
    static final int REMOVE = 4;
    static final int NETWATCH_SETUP = 5;
    static final int READINESS = 6;

    public final int action;
    public final DeviceDetailActivity activity;

    /**
     * action is one of the constants above; any other value opens the dismount dialog.
     */
    public DeviceDetailClickListener(DeviceDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        DeviceDetailActivity a = activity;
        switch (action) {
            case SAVE:
                // Selections are collected on the click thread, so the background save works on
                // the state at tap time.
                a.executor.execute(new BackgroundTask(a, 1, a.collectSelections()));
                return;
            case REFRESH:
                a.executor.execute(new DeviceDetailTask(a, DeviceDetailTask.LOAD));
                return;
            case UNPAIR: {
                // Nothing is unpaired here. The background unpair starts only from the confirm
                // button's listener, and the cancel button just closes the dialog.
                dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(a);
                dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
                params.mTitle = "Отвязать ПК?";
                params.mMessage = "ПК будет отвязан без запуска Duress. Вернуть — только новой привязкой по QR.";
                builder.setNegativeButton("Отмена", null);
                builder.setPositiveButton("Отвязать", new DeviceDetailDialogListener(a, DeviceDetailDialogListener.CONFIRM_UNPAIR));
                builder.show();
                return;
            }
            case MOUNT:
                // The mount, netwatch setup and readiness screens all get the device under the
                // same "device_id" extra key.
                a.startActivity(new Intent(a, MountActivity.class).putExtra("device_id", a.deviceId));
                return;
            case REMOVE:
                AppDefaults.showDeleteConfirm(
                        a,
                        NetwatchArmStore.INSTANCE.currentConfig(a),
                        a.deviceId,
                        new SignalCommandTask(a, SignalCommandTask.FINISH));
                return;
            case NETWATCH_SETUP:
                a.startActivity(
                        new Intent(a, NetwatchSetupActivity.class).putExtra("device_id", a.deviceId));
                return;
            case READINESS:
                a.startActivity(
                        new Intent(a, ReadinessActivity.class).putExtra("device_id", a.deviceId));
                return;
            default: // dismount
                // pendingSave is set once a dismount is confirmed, so further taps open no second
                // dialog while it stays set.
                if (!a.pendingSave) {
                    dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(a);
                    dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
                    params.mTitle = "Размонтировать тома VeraCrypt?";
                    params.mMessage = "Все тома VeraCrypt на этом ПК закроются. Сохраните работу: незаписанные данные могут потеряться. Если включена блокировка после сигнала, телефон заблокируется.";
                    builder.setNegativeButton("Отмена", null);
                    builder.setPositiveButton("Размонтировать", new DeviceDetailDialogListener(a, DeviceDetailDialogListener.CONFIRM_DISMOUNT));
                    builder.show();
                }
        }
    }
}
