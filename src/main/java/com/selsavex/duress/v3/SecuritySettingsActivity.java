/*
 * Builds a single scrollable screen around one stored boolean and one stored result string, both
 * kept in the duress_phone_security preferences. The switch writes the boolean, and refreshState
 * rebuilds the status line from the readiness label and the last lock result. The status line is
 * refreshed on create, on every switch change and on every resume. Its four buttons delegate to
 * SecurityClickListener, three through a mode number and one through a constructor that also
 * receives its button.
 */
package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.content.Context;
import android.view.WindowManager;


/**
 * The phone lock after a signal: the lock-after-signal switch, the readiness line with the last
 * lock result, and the buttons of {@link SecurityClickListener}.
 */
public final class SecuritySettingsActivity extends AuthGatedActivity {
    public TextView status;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setBackgroundColor(0xFF24272A);
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        TextView title = ui.text("\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", 22f, 0xFFF2F3F1, ui.mediumTypeface);
        title.setPadding(0, ui.dp(12), 0, ui.dp(12));
        root.addView(title);
        CornerFrameLayout card = new CornerFrameLayout(this);
        card.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
        card.addView(ui.label(0xFFFF7878, "\u041f\u041e\u0421\u041b\u0415 \u0421\u0418\u0413\u041d\u0410\u041b\u0410"));
        Switch lockSwitch = new Switch(this);
        lockSwitch.setText("\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043f\u043e\u0441\u043b\u0435 \u0441\u0438\u0433\u043d\u0430\u043b\u0430");
        lockSwitch.setTextColor(0xFFF2F3F1);
        // When the key has never been written, the switch starts out checked, because the default
        // is true.
        lockSwitch.setChecked(getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getBoolean("lock_after_intent", true));
        lockSwitch.setOnCheckedChangeListener((view, checked) -> {
            // The change is stored at once and the status line is refreshed, so the readiness text
            // follows the switch.
            getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).edit().putBoolean("lock_after_intent", checked).apply();
            refreshState();
        });
        card.addView(lockSwitch);
        // The status field is assigned here, before refreshState is first called at the end of
        // onCreate, because refreshState writes into it.
        status = ViewFactory.textWithDefaults(ui, "", 14f, 0xFFF2F3F1, 8);
        status.setPadding(0, ui.dp(12), 0, 0);
        card.addView(status);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.bottomMargin = ui.dp(12);
        root.addView(card, cardParams);
        Button settings = ui.button("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0441\u0442\u0438 Android", false);
        settings.setOnClickListener(new SecurityClickListener(this, 0));
        root.addView(settings, spaced(ui));
        Button admin = ui.button("\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c \u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0443 (\u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430)", false);
        // Unlike the other three buttons, this listener is built with the button itself and the
        // activity.
        admin.setOnClickListener(new SecurityClickListener(admin, this));
        root.addView(admin, spaced(ui));
        Button lockNow = ui.button("\u0417\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441", true);
        lockNow.setOnClickListener(new SecurityClickListener(this, 2));
        root.addView(lockNow, spaced(ui));
        Button back = ui.button("\u041d\u0430\u0437\u0430\u0434", false);
        back.setOnClickListener(new SecurityClickListener(this, 3));
        root.addView(back, spaced(ui));
        ScrollView scrollView = new ScrollView(this);
        // fillViewport stretches the column to the screen height when the content is shorter than
        // the screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFF24272A);
        scrollView.addView(root);
        setContentView(ui.createScreen(scrollView));
        // The first fill of the status line happens here, after every view exists.
        refreshState();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The device-admin request and the system settings come back here.
        refreshState();
    }

    /** The readiness label, then the stored result of the last lock attempt, if any. */
    public final void refreshState() {
        // The result is null when no lock result has been stored, and then only the readiness
        // label is shown.
        String last = getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getString("last_lock_result", null);
        // The label comes from AppDefaults.lockReadiness with false as its second argument. Any
        // stored result is appended on a new line.
        status.setText(AppDefaults.lockReadiness(this, false).label + (last == null ? "" : "\n\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f \u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430: " + last));
    }

    /**
     * Works like the builder's own helper: full width, wrapped height and an 8dp top margin, with
     * a new instance for each view.
     */
    private static LinearLayout.LayoutParams spaced(ViewFactory ui) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ui.dp(8);
        return params;
    }
}
