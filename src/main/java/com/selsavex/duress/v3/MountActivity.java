package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mounting a VeraCrypt volume on one PC: ActionTask 3 fetches the PC's volumes and mount key,
 * then MountTask puts the VolumePickerView in place of the status line.
 */
public final class MountActivity extends AuthGatedActivity {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        root.addView(ui.text("\u041c\u043e\u043d\u0442\u0430\u0436 \u0442\u043e\u043c\u0430", 22f, -855055, ui.mediumTypeface));
        TextView statusView = ui.text("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430\u2026", 14f, -5131342, ui.regularTypeface);
        root.addView(statusView);
        setContentView(ui.createScreen(root));
        executor.execute(new ActionTask(NetwatchArmStore.INSTANCE.currentConfig(this),
                getIntent().getStringExtra("device_id"), this, statusView, 3));
    }

    /** Shows the outcome of one mount attempt and lets the user try again. */
    public final void finishAttempt(VolumePickerView views, String result) {
        if (isDestroyed()) {
            return;
        }
        views.mountButton.setEnabled(true);
        views.statusView.setText(result);
    }
}
