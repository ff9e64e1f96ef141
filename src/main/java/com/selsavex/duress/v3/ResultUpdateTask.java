/*
 * Reports results on a detail screen, with two modes. Mode 0 tells the device detail screen
 * whether unbinding worked and closes it on success. Any other mode sets the helper recovery
 * screen's status text. Both modes do nothing once their activity is destroyed.
 */
package com.selsavex.duress.v3;

import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class ResultUpdateTask implements Runnable {

    public final int mode;
    public final AuthGatedActivity activity;
    public final boolean flag;

    public ResultUpdateTask(AuthGatedActivity authGatedActivity, boolean flag_res, int mode) {
        this.mode = mode;
        this.activity = authGatedActivity;
        this.flag = flag_res;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DeviceDetailActivity activity = (DeviceDetailActivity) this.activity;
                if (!activity.isDestroyed()) {
                    boolean flag_res = this.flag;
                    // Only success finishes the activity; on failure the screen stays open with a
                    // hint to check the connection.
                    activity.showInfo(flag_res ? "Отвязано" : "Не удалось", flag_res ? "ПК снят." : "Проверьте связь.");
                    if (flag_res) {
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
            default:
                HelperRecoveryActivity activity2 = (HelperRecoveryActivity) this.activity;
                if (activity2.isDestroyed()) {
                    return;
                }
                final boolean z = this.flag;
                TextView textView = activity2.statusView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("state");
                    throw null;
                }
                // Three outcomes: ready; not ready but already paired, asking to enable wireless
                // debugging and restore the helper; or never paired, asking for first-time
                // pairing. LocalAdbRecovery.paired is consulted only when flag is false.
                textView.setText(z ? "Помощник готов. Сброс приложений не запускался." : LocalAdbRecovery.paired(activity2) ? "Помощник не готов. Включите беспроводную отладку и нажмите «Восстановить помощника»." : "Нужна первоначальная настройка: сопряжение с Android на этом телефоне.");
                return;
        }
    }
}
