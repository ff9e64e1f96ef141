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
        boolean firstRun = store.get("duress.v3.salt") == null || store.get("duress.v3.full") == null
                || store.get("duress.v3.decoy") == null;
        if (firstRun) {
            root.addView(ui.text("Задайте два пароля: основной открывает приложение, второй — обычный вид.", 14f, -855055, ui.regularTypeface));
            EditText main = ui.passwordField("Основной пароль");
            EditText decoy = ui.passwordField("Пароль обычного вида");
            root.addView(main);
            root.addView(decoy);
            root.addView(ui.passwordToggle(main, decoy));
            action = ui.button("Сохранить", true);
            action.setOnClickListener(new MultiActionClickListener(this, main, decoy, status, 1));
        } else {
            EditText password = ui.passwordField("Пароль");
            root.addView(password);
            action = ui.button("Войти", true);
            action.setOnClickListener(view -> {
                LockMode role = AppDefaults.detectPasswordRole(store, password.getText().toString());
                password.getText().clear();
                if (role == LockMode.FULL) {
                    openMode(DuressV3Activity.class);
                } else if (role == LockMode.DECOY) {
                    openMode(DecoyActivity.class);
                } else {
                    status.setText("Неверный пароль");
                }
            });
        }
        root.addView(action, ui.cardLayoutParams());
        root.addView(status);
        setContentView(ui.createScreen(root));
    }

    /** Opens the UI in the mode of cls (DECOY for the decoy screen, else FULL) and closes the gate screen. */
    public final void openMode(Class<?> cls) {
        ((DuressApplication) getApplication()).uiAuth.entry = cls == DecoyActivity.class ? LockMode.DECOY : LockMode.FULL;
        startActivity(new Intent(this, cls));
        finish();
    }
}
