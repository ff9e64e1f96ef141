/*
 * Runs when the delete dialog is confirmed. It reads the typed password and the checkbox on the UI
 * thread, clears the field, and passes both to AppDefaults.removeDevice on a new thread. The call
 * also receives the auth store, a revoke function (StateMapper mode 2) built from the config's
 * server and token, and a save action (SaveAction mode 2). The RemoveOutcome it returns comes back
 * to the UI thread, where it picks the message and whether onDone runs.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import callbacks.Task;
import storage.SharedPrefsStore;
import kotlin.jvm.functions.Function0;

/**
 * "Delete the record of a destroyed PC" confirmed: with the main password and the checkbox, the
 * PC's rights are revoked on the server and its record removed here, off the UI thread; the
 * outcome is shown and onDone runs after a removal.
 */
public final class SubmitClickListener implements DialogInterface.OnClickListener {
    public final EditText password;
    public final CheckBox confirm;
    public final AuthGatedActivity activity;
    public final String deviceId;
    public final V3Config config;
    /**
     * Invoked only when the outcome is none of the three failures.
     */
    public final Function0 onDone;

    public SubmitClickListener(EditText password, CheckBox confirm, AuthGatedActivity activity, String deviceId, V3Config config, Function0 onDone) {
        this.password = password;
        this.confirm = confirm;
        this.activity = activity;
        this.deviceId = deviceId;
        this.config = config;
        this.onDone = onDone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is copied to a String before the field is cleared, so the background thread
        // still gets the password.
        String typed = password.getText().toString();
        // Clearing right away means the password is not left on screen, whatever the outcome.
        password.setText("");
        // Views are read here on the UI thread; the worker thread receives only plain values.
        boolean confirmed = confirm.isChecked();
        AuthGatedActivity a = activity;
        // removeDevice calls the server through StateMapper, and Android does not allow network
        // access on the main thread.
        new Thread(() -> {
            RemoveOutcome outcome = AppDefaults.removeDevice(new SharedPrefsStore(a, "duress_v3_auth", "AXM.Duress.V3.Auth"),
                    typed, deviceId, confirmed, new StateMapper(config, 2), new SaveAction(a, 2, config));
            // The outcome and the messages touch the activity, so they are posted back to the UI
            // thread.
            a.runOnUiThread(() -> {
                // The activity may have been closed while the server call ran. A destroyed
                // activity is skipped so no dialog opens on it and onDone does not run.
                if (a.isDestroyed()) {
                    return;
                }
                // REFUSED, REMOTE_FAILED and LOCAL_FAILED each show their own title and text and
                // return without calling onDone.
                switch (outcome) {
                    case REFUSED:
                        a.showInfo("\u0417\u0430\u043f\u0438\u0441\u044c \u043d\u0435 \u0443\u0434\u0430\u043b\u0435\u043d\u0430", "\u041d\u0443\u0436\u043d\u044b \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0438 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435.");
                        return;
                    case REMOTE_FAILED:
                        a.showInfo("\u0417\u0430\u043f\u0438\u0441\u044c \u043d\u0435 \u0443\u0434\u0430\u043b\u0435\u043d\u0430", "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043e\u0442\u043e\u0437\u0432\u0430\u043b \u043f\u0440\u0430\u0432\u0430 \u041f\u041a. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0441\u0432\u044f\u0437\u044c \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435.");
                        return;
                    case LOCAL_FAILED:
                        a.showInfo("\u041f\u0440\u0430\u0432\u0430 \u041f\u041a \u043e\u0442\u043e\u0437\u0432\u0430\u043d\u044b", "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c \u043b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a \u0446\u0435\u043b\u0435\u0439. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0432\u044b\u0431\u043e\u0440 \u041f\u041a \u043f\u0435\u0440\u0435\u0434 \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u043c \u0441\u0438\u0433\u043d\u0430\u043b\u043e\u043c.");
                        return;
                    // Any other outcome counts as success: the success message is shown and then
                    // onDone runs.
                    default:
                        a.showInfo("\u0417\u0430\u043f\u0438\u0441\u044c \u0443\u0434\u0430\u043b\u0435\u043d\u0430", "\u041f\u0440\u0430\u0432\u0430 \u041f\u041a \u043e\u0442\u043e\u0437\u0432\u0430\u043d\u044b, \u0437\u0430\u043f\u0438\u0441\u044c \u043e \u043d\u0451\u043c \u0443\u0434\u0430\u043b\u0435\u043d\u0430.");
                        onDone.invoke();
                }
            });
        }).start();
    }
}
