/*
 * Refreshes the settings screen's phone-security line from a saved lock preference and from two
 * values captured at construction. It does nothing once the activity is destroyed.
 */
package com.selsavex.duress.v3;

import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

public final class SecurityStatusUpdater implements Runnable {
    public final DuressV3Activity activity;
    /**
     * Zero shows reset as off. Any other value shows it as on.
     */
    public final int resetState;
    public final boolean helperReady;
    public SecurityStatusUpdater(int resetState, DuressV3Activity activity, boolean helperReady) { this.activity = activity; this.resetState = resetState; this.helperReady = helperReady; }
    @Override public void run() {
        DuressV3Activity a = activity;
        if (a.isDestroyed()) { return; }
        TextView label = a.settingsPhoneStatus;
        if (label == null) { Intrinsics.throwUninitializedPropertyAccessException("settingsPhoneStatus"); throw null; }
        // The lock flag is read when the task runs and defaults to on when it has never been
        // saved.
        label.setText((a.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getBoolean("lock_after_intent", true) ? "Блокировка включена" : "Блокировка выключена") + " · " + (resetState == 0 ? "Сброс выключен" : "Сброс включён") + "\n" + (helperReady ? "Помощник готов" : "Помощник требует восстановления"));
    }
}
