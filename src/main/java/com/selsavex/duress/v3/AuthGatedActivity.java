package com.selsavex.duress.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of every app screen. A screen opens only while the main password unlocked the UI
 * (DuressApplication.uiAuth); otherwise the login screen comes instead and the screen closes.
 * Also holds the one info dialog of the app.
 */
public class AuthGatedActivity extends Activity {

    /** The UI mode this screen needs; the decoy screen asks for DECOY. */
    protected LockMode requiredMode() {
        return LockMode.FULL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkGate();
    }

    /** Checked again on every start, since the gate closes when the last screen stops. */
    @Override
    protected void onStart() {
        super.onStart();
        checkGate();
    }

    private void checkGate() {
        if (!isFinishing() && ((DuressApplication) getApplication()).uiAuth.entry != requiredMode()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /** A dialog with the title, the message and one "\u041f\u043e\u043d\u044f\u0442\u043d\u043e" button. */
    public void showInfo(String title, String message) {
        dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(this);
        dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
        params.mTitle = title;
        params.mMessage = message;
        builder.setPositiveButton("\u041f\u043e\u043d\u044f\u0442\u043d\u043e", null);
        builder.show();
    }
}
