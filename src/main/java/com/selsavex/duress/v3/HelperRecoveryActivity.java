/*
 * Screen for restoring the reset helper through Wireless debugging. It checks the helper with
 * LocalAdbRecovery.ping on a single worker thread when it opens. The restore button parses the
 * port and runs a HelperRestoreTask through showBusyState, and a hidden panel holds the pairing
 * fields and button. Worker tasks run one at a time, and their results are applied on the UI
 * thread. shutdownNow in onDestroy stops the worker.
 */
package com.selsavex.duress.v3;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import android.view.View;
import android.view.WindowManager;

/**
 * Restores the on-phone reset helper through Wireless debugging: restore on the debugging port,
 * and a folded panel for the first pairing (port and six-digit code).
 */
public final class HelperRecoveryActivity extends AuthGatedActivity {
    public TextView statusView;
    /**
     * Ping, restore and pairing all use this one thread, so they run one after another.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Button restoreButton;
    private Button pairButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this screen, which shows ports and the pairing code, out of screenshots and
        // recent-apps previews.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setBackgroundColor(0xFF24272A);
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        TextView title = ui.text("\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a \u0441\u0431\u0440\u043e\u0441\u0430", 22f, 0xFFF2F3F1, ui.mediumTypeface);
        title.setPadding(0, ui.dp(12), 0, ui.dp(12));
        root.addView(title);
        root.addView(ViewFactory.textWithDefaults(ui, "\u041f\u043e\u043c\u043e\u0449\u043d\u0438\u043a \u0437\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u0442\u0441\u044f \u0447\u0435\u0440\u0435\u0437 \u0431\u0435\u0441\u043f\u0440\u043e\u0432\u043e\u0434\u043d\u0443\u044e \u043e\u0442\u043b\u0430\u0434\u043a\u0443 Android \u043d\u0430 \u044d\u0442\u043e\u043c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435.", 13f, 0, 12));
        CornerFrameLayout card = new CornerFrameLayout(this);
        card.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
        card.addView(ui.label(0xFFFF7878, "\u0421\u041e\u0421\u0422\u041e\u042f\u041d\u0418\u0415"));
        statusView = ViewFactory.textWithDefaults(ui, "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a\u0430\u2026", 14f, 0xFFF2F3F1, 8);
        statusView.setPadding(0, ui.dp(12), 0, 0);
        card.addView(statusView);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.topMargin = ui.dp(12);
        cardParams.bottomMargin = ui.dp(12);
        root.addView(card, cardParams);
        EditText port = portField("\u041f\u043e\u0440\u0442 \u0431\u0435\u0441\u043f\u0440\u043e\u0432\u043e\u0434\u043d\u043e\u0439 \u043e\u0442\u043b\u0430\u0434\u043a\u0438");
        root.addView(port, new LinearLayout.LayoutParams(-1, -2));
        restoreButton = ui.button("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a\u0430", true);
        // The click body is wrapped in TaskClickListener with mode 0.
        restoreButton.setOnClickListener(new TaskClickListener(new Function0() {
            @Override
            public Object invoke() {
                try {
                    // Invalid input makes parsePort throw; its message is shown and no task is
                    // started.
                    int restorePort = AppDefaults.parsePort(port.getText().toString().trim());
                    showBusyState(new HelperRestoreTask(HelperRecoveryActivity.this, restorePort));
                } catch (IllegalArgumentException e) {
                    statusView.setText(e.getMessage());
                }
                return null;
            }
        }, 0));
        root.addView(restoreButton, spaced(ui));
        Button toggle = ui.button("\u041f\u0435\u0440\u0432\u043e\u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0430\u044f \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 / \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e\u0435 \u0441\u043e\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u0435 \u25be", false);
        root.addView(toggle, spaced(ui));
        LinearLayout panel = ui.column();
        // The pairing panel starts hidden; ToggleClickListener mode 2 shows and hides it using the
        // toggle button.
        panel.setVisibility(View.GONE);
        EditText pairingPort = portField("\u041f\u043e\u0440\u0442 \u0441\u043e\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u044f");
        panel.addView(pairingPort, new LinearLayout.LayoutParams(-1, -2));
        EditText code = portField("\u0428\u0435\u0441\u0442\u0438\u0437\u043d\u0430\u0447\u043d\u044b\u0439 \u043a\u043e\u0434");
        panel.addView(code, new LinearLayout.LayoutParams(-1, -2));
        pairButton = ui.button("\u0412\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0441\u043e\u043f\u0440\u044f\u0436\u0435\u043d\u0438\u0435", false);
        // ActionClickListener mode 2 reads the pairing port and code fields.
        pairButton.setOnClickListener(new ActionClickListener(pairingPort, code, this, 2));
        panel.addView(pairButton, spaced(ui));
        toggle.setOnClickListener(new ToggleClickListener(panel, toggle, 2));
        root.addView(panel, new LinearLayout.LayoutParams(-1, -2));
        Button back = ui.button("\u041d\u0430\u0437\u0430\u0434", false);
        back.setOnClickListener(view -> finish());
        root.addView(back, spaced(ui));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFF24272A);
        scrollView.addView(root);
        setContentView(ui.createScreen(scrollView));
        // The first helper check runs off the UI thread, and ResultUpdateTask mode 1 shows its
        // result.
        worker.execute(() -> runOnUiThread(new ResultUpdateTask(this, LocalAdbRecovery.ping(this), 1)));
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a task that is still running and drops any queued ones.
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * Shows the busy state, runs task on the worker, then shows the helper's state, or the failure's
     * message.
     */
    public final void showBusyState(Function0 task) {
        statusView.setText("\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435\u2026");
        // Both buttons stay disabled until the result arrives, so a second task can't queue up
        // behind the first.
        restoreButton.setEnabled(false);
        pairButton.setEnabled(false);
        worker.execute(() -> {
            Object result;
            try {
                result = task.invoke();
            } catch (RuntimeException e) {
                // A RuntimeException becomes its message as the result; a null message ends up
                // showing as "null".
                result = e.getMessage();
            }
            // The lambda below needs an effectively final copy of the result.
            Object outcome = result;
            runOnUiThread(() -> {
                // The result may arrive after the screen is gone; in that case the views are left
                // untouched.
                if (isDestroyed()) {
                    return;
                }
                restoreButton.setEnabled(true);
                pairButton.setEnabled(true);
                // A Boolean is shown as the helper's state; any other result is shown as text.
                if (outcome instanceof Boolean) {
                    new ResultUpdateTask(this, (Boolean) outcome, 1).run();
                } else {
                    statusView.setText(String.valueOf(outcome));
                }
            });
        });
    }

    private EditText portField(String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // The numeric input type also applies to the six-digit code field, since the same helper
        // creates it.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setTextColor(0xFFF2F3F1);
        return field;
    }

    private static LinearLayout.LayoutParams spaced(ViewFactory ui) {
        // Each call returns fresh full-width, wrap-height params with an 8 dp top gap, so views
        // never share one instance.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ui.dp(8);
        return params;
    }
}
