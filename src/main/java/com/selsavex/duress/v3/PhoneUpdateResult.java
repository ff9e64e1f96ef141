package com.selsavex.duress.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;

/**
 * Result of the install session GateState committed (action com.selsavex.duress.UPDATE_RESULT).
 * Success is confirmed through GateState.finishInstall; a request for the user's confirmation is
 * kept in prefs as "confirmation" (the intent as a URI) for the "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435" button;
 * any other outcome marks the build as failed, which holds back automatic retries for 24 hours.
 */
public final class PhoneUpdateResult extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.selsavex.duress.UPDATE_RESULT".equals(intent.getAction())) return;
        SharedPreferences prefs = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE);
        // Only the session GateState recorded last is ours to report on.
        if (intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1) != prefs.getInt("session", -1)) return;
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            GateState.INSTANCE.finishInstall(context);
            return;
        }
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            if (confirm != null) {
                prefs.edit().putString("confirmation", confirm.toUri(Intent.URI_INTENT_SCHEME)).apply();
                GateState.setStatus(context, "\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0443 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f");
            }
            return;
        }
        prefs.edit()
                .putString("failed_sha", prefs.getString("install_sha", null))
                .putLong("failed_at", System.currentTimeMillis())
                .remove("session")
                .remove("confirmation")
                .apply();
        GateState.setStatus(context, "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u043d\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u043e");
    }
}
