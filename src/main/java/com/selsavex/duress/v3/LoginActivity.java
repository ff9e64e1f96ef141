/*
 * Builds the password screen in code with ViewFactory and picks its form by whether setup is
 * complete in the auth store. In setup form, it shows two password fields and hands them to
 * MultiActionClickListener mode 1. Otherwise, one field is checked by
 * AppDefaults.detectPasswordRole. openMode then records the resulting role on the application
 * before starting the matching screen and closing this one.
 */
package com.selsavex.duress.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import storage.SharedPrefsStore;

/**
 * The launcher and the password gate. On first run it asks for the main password and the
 * ordinary-look one (MultiActionClickListener mode 1); later one password opens the main screen
 * (FULL), the ordinary-look screen (DECOY) or nothing (NONE).
 */
public final class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewFactory ui = new ViewFactory(this);
        SharedPrefsStore store = new SharedPrefsStore(this, "duress_v3_auth", "AXM.Duress.V3.Auth");
        LinearLayout root = ui.column();
        root.setPadding(ui.dp(20), ui.dp(12), ui.dp(20), ui.dp(20));
        root.addView(ui.header());
        TextView status = ui.text("", 14f, -34696, ui.regularTypeface);
        Button action;
        // Setup is shown if any of the salt, main or decoy entries is missing, so a partly written
        // setup asks for both passwords again.
        boolean firstRun = store.get("duress.v3.salt") == null || store.get("duress.v3.full") == null
                || store.get("duress.v3.decoy") == null;
        if (firstRun) {
            root.addView(ui.text("\u0417\u0430\u0434\u0430\u0439\u0442\u0435 \u0434\u0432\u0430 \u043f\u0430\u0440\u043e\u043b\u044f: \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435, \u0432\u0442\u043e\u0440\u043e\u0439 \u2014 \u043e\u0431\u044b\u0447\u043d\u044b\u0439 \u0432\u0438\u0434.", 14f, -855055, ui.regularTypeface));
            EditText main = ui.passwordField("\u041e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043f\u0430\u0440\u043e\u043b\u044c");
            EditText decoy = ui.passwordField("\u041f\u0430\u0440\u043e\u043b\u044c \u043e\u0431\u044b\u0447\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430");
            root.addView(main);
            root.addView(decoy);
            root.addView(ui.passwordToggle(main, decoy));
            action = ui.button("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", true);
            // Mode 1 receives both fields and the status line; what it stores is decided there.
            action.setOnClickListener(new MultiActionClickListener(this, main, decoy, status, 1));
        } else {
            EditText password = ui.passwordField("\u041f\u0430\u0440\u043e\u043b\u044c");
            root.addView(password);
            action = ui.button("\u0412\u043e\u0439\u0442\u0438", true);
            action.setOnClickListener(view -> {
                // A role other than FULL or DECOY, including NONE, keeps this screen open and
                // shows the wrong-password line.
                LockMode role = AppDefaults.detectPasswordRole(store, password.getText().toString());
                // The field is cleared before branching, so the typed password is gone whichever
                // way the check went.
                password.getText().clear();
                if (role == LockMode.FULL) {
                    openMode(DuressV3Activity.class);
                } else if (role == LockMode.DECOY) {
                    openMode(DecoyActivity.class);
                } else {
                    status.setText("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c");
                }
            });
        }
        // Added after the mode-specific fields, so the button sits below them and the status line
        // comes last.
        root.addView(action, ui.cardLayoutParams());
        root.addView(status);
        setContentView(ui.createScreen(root));
    }

    /** Opens the UI in the mode of cls (DECOY for the decoy screen, else FULL) and closes the gate screen. */
    public final void openMode(Class<?> cls) {
        ((DuressApplication) getApplication()).uiAuth.entry = cls == DecoyActivity.class ? LockMode.DECOY : LockMode.FULL;
        // The role is stored above before the start, so the opened screen can read it. finish
        // removes the gate from the back stack, so Back does not return to it.
        startActivity(new Intent(this, cls));
        finish();
    }
}
