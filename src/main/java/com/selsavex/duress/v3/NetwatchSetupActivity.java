package com.selsavex.duress.v3;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import forms.SetupFormViews;

/**
 * "No network" mode of one PC: switched on with both app passwords and a threshold (ScreenTask
 * mode 2), switched off with ActionTask's default kind; a help panel says what it does.
 */
public final class NetwatchSetupActivity extends AuthGatedActivity {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        String deviceId = getIntent().getStringExtra("device_id");
        V3Config config = NetwatchArmStore.INSTANCE.currentConfig(this);
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        root.addView(ui.text("\u0420\u0435\u0436\u0438\u043c \u00ab\u043d\u0435\u0442 \u0441\u0435\u0442\u0438\u00bb", 22f, -855055, ui.mediumTypeface));
        TextView helpToggle = ui.text("\u041a\u0430\u043a \u044d\u0442\u043e \u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u25be", 13f, -34696, ui.mediumTypeface);
        helpToggle.setPadding(0, ui.dp(8), 0, ui.dp(8));
        TextView help = ui.text("\u041f\u041a \u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442 \u043f\u043e\u0440\u043e\u0433 \u0432 \u0441\u0435\u043a\u0443\u043d\u0434\u0430\u0445 \u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u043e\u0447\u043d\u044b\u0435 \u0445\u0435\u0448\u0438 \u043e\u0431\u043e\u0438\u0445 \u043f\u0430\u0440\u043e\u043b\u0435\u0439 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f; \u0441\u0430\u043c\u0438 \u043f\u0430\u0440\u043e\u043b\u0438 \u043d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u044e\u0442\u0441\u044f. "
                + "\u0414\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u0431\u0435\u0440\u0443\u0442\u0441\u044f \u0438\u0437 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d\u043d\u043e\u0433\u043e \u0432\u044b\u0431\u043e\u0440\u0430 \u044d\u0442\u043e\u0433\u043e \u041f\u041a. \u041f\u043e\u043a\u0430 \u0440\u0435\u0436\u0438\u043c \u0432\u043a\u043b\u044e\u0447\u0451\u043d, \u041f\u041a \u043d\u0435\u043b\u044c\u0437\u044f \u043e\u0442\u0432\u044f\u0437\u0430\u0442\u044c, \u0430 \u043f\u0430\u0440\u043e\u043b\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043d\u0435\u043b\u044c\u0437\u044f \u0441\u043c\u0435\u043d\u0438\u0442\u044c. "
                + "\u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u043f\u043e\u0441\u043b\u0435 \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438 \u041f\u041a.", 13f, -5131342, ui.regularTypeface);
        help.setVisibility(View.GONE);
        helpToggle.setOnClickListener(view -> help.setVisibility(help.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        root.addView(helpToggle);
        root.addView(help);
        EditText main = ui.passwordField("\u041e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u043f\u0430\u0440\u043e\u043b\u044c \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f");
        EditText duress = ui.passwordField("\u041f\u0430\u0440\u043e\u043b\u044c \u043e\u0431\u044b\u0447\u043d\u043e\u0433\u043e \u0432\u0438\u0434\u0430");
        EditText seconds = new EditText(this);
        seconds.setHint("\u041f\u043e\u0440\u043e\u0433, \u0441\u0435\u043a\u0443\u043d\u0434 (60\u2013604800)");
        seconds.setInputType(InputType.TYPE_CLASS_NUMBER);
        seconds.setTextColor(-855055);
        seconds.setHintTextColor(-5131342);
        root.addView(main);
        root.addView(duress);
        root.addView(ui.passwordToggle(main, duress));
        root.addView(seconds);
        Button enable = ui.button("\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c", true);
        Button disable = ui.button("\u041e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u044c", false);
        root.addView(ui.createRow(enable, disable), ui.cardLayoutParams());
        TextView status = ui.text("", 14f, -855055, ui.regularTypeface);
        root.addView(status, ui.cardLayoutParams());
        SetupFormViews form = new SetupFormViews(main, duress, enable, disable, status);
        enable.setOnClickListener(view -> {
            int threshold;
            try {
                threshold = Integer.parseInt(seconds.getText().toString().trim());
            } catch (NumberFormatException e) {
                threshold = 0;
            }
            if (threshold < 60 || threshold > 604800) {
                status.setText("\u041f\u043e\u0440\u043e\u0433 \u2014 \u043e\u0442 60 \u0434\u043e 604800 \u0441\u0435\u043a\u0443\u043d\u0434");
                return;
            }
            enable.setEnabled(false);
            status.setText("\u041e\u0442\u043f\u0440\u0430\u0432\u043a\u0430\u2026");
            executor.execute(new ScreenTask(this, new CleanupInputs(main.getText().toString(), threshold,
                    duress.getText().toString()), config, deviceId, form, 2));
        });
        disable.setOnClickListener(view -> {
            enable.setEnabled(false);
            disable.setEnabled(false);
            status.setText("\u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u2026 \u0436\u0434\u0451\u043c \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u044e \u041f\u041a");
            executor.execute(new ActionTask(config, deviceId, this, form, 4));
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(ui.createScreen(scroll));
    }
}
