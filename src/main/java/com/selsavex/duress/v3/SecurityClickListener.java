/*
 * Handles clicks for a security settings screen, with an integer mode fixed at construction
 * choosing the action. Mode 0 opens system security settings and mode 1 asks the user to enable
 * this app's device admin. Mode 2 shows a confirmation dialog before locking the phone. Any other
 * mode closes the activity. Several buttons share this one class by using different modes.
 */
package com.selsavex.duress.v3;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsavex.duress.DuressDeviceAdminReceiver;

public final class SecurityClickListener implements View.OnClickListener {
    /**
     * Values 0, 1 and 2 select the cases below; any other value reaches the default branch.
     */
    public final int mode;
    public final SecuritySettingsActivity activity;

    @Override
    public final void onClick(View v) {
        SecuritySettingsActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                break;
            }
            case 1: {
                // Any throwable from building or starting the intent is captured, for example when
                // no activity handles the action. It is shown in the status line instead of
                // escaping the click.
                Throwable e = null;
                try {
                    // The extras name DuressDeviceAdminReceiver as the admin component. They also
                    // give the shown explanation: after a duress signal the phone is locked, and
                    // entry is by the screen code.
                    Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN")
                            .putExtra("android.app.extra.DEVICE_ADMIN",
                                    new ComponentName(activity, DuressDeviceAdminReceiver.class))
                            .putExtra("android.app.extra.ADD_EXPLANATION",
                                    "После сигнала Duress блокирует телефон; вход — по коду экрана.");
                    activity.startActivity(intent);
                } catch (Throwable failure) {
                    e = failure;
                }
                // Report in the status line if the device-admin request could not be opened.
                if (e != null) {
                    TextView status = activity.status;
                    status.setText("Не удалось открыть системное разрешение администратора устройства");
                }
                break;
            }
            case 2: {
                dialog.AlertDialogBuilder alertBuilder = new dialog.AlertDialogBuilder(activity);
                dialog.AlertDialogParams alertParams = (dialog.AlertDialogParams) alertBuilder.P;
                alertParams.mTitle = "Заблокировать телефон сейчас?";
                // The message warns that entry is by the screen code and that commands will not
                // reach the PC.
                alertParams.mMessage = "Вход — по коду экрана. Команды на ПК не уйдут.";
                // Cancel has no listener and only dismisses; confirming hands off to a
                // DialogClickListener built with the activity and 1.
                alertBuilder.setNegativeButton("Отмена", null);
                alertBuilder.setPositiveButton("Заблокировать", new DialogClickListener(activity, 1));
                alertBuilder.show();
                break;
            }
            default: {
                // Any mode outside 0–2 closes the settings screen.
                activity.finish();
                break;
            }
        }
    }

    /**
     * This constructor always sets mode 1, the device-admin request, and does not store the
     * button.
     */
    public SecurityClickListener(Button button, SecuritySettingsActivity securitySettingsActivity) {
        this.mode = 1;
        this.activity = securitySettingsActivity;
    }

    public SecurityClickListener(SecuritySettingsActivity securitySettingsActivity, int mode) {
        this.mode = mode;
        this.activity = securitySettingsActivity;
    }
}
