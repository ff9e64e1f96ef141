package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One PC's readiness report: the verdict and every check the agent sent; reloaded whenever the screen shows. */
public final class ReadinessActivity extends AuthGatedActivity {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ViewFactory ui;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        ui = new ViewFactory(this);
        content = ui.column();
        content.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(ui.createScreen(scroll));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        String deviceId = getIntent().getStringExtra("device_id");
        V3Config config = NetwatchArmStore.INSTANCE.currentConfig(this);
        executor.execute(() -> {
            ArrayList<Device> devices = new DuressApiClient(config.server, config.token).getDevices();
            Device found = null;
            if (devices != null) {
                for (Device device : devices) {
                    if (device.id.equals(deviceId)) {
                        found = device;
                    }
                }
            }
            Device device = found;
            runOnUiThread(() -> show(devices == null, device));
        });
    }

    private void show(boolean offline, Device device) {
        if (isDestroyed()) {
            return;
        }
        content.removeAllViews();
        content.addView(ui.text("\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c \u041f\u041a", 22f, -855055, ui.mediumTypeface));
        if (offline || device == null) {
            line(offline ? "\u041d\u0435\u0442 \u0441\u0432\u044f\u0437\u0438 \u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442" : "\u041f\u041a \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d", -5131342);
            return;
        }
        line(device.name, -855055);
        ReadinessVerdict verdict = ReportFormat.buildVerdict(device, Instant.now().getEpochSecond());
        GuardLevel level;
        switch (verdict.state) {
            case "verified": level = GuardLevel.OK; break;
            case "simulated": case "disabled": level = GuardLevel.WARN; break;
            case "error": level = GuardLevel.BAD; break;
            default: level = GuardLevel.NOTE;
        }
        line("\u0418\u0442\u043e\u0433: " + verdict.label, AppDefaults.colorFor(level));
        ReadinessReport report = device.readiness;
        if (report == null) {
            return;
        }
        line("\u041e\u0442\u0447\u0451\u0442: " + ReportFormat.formatTimestamp(report.receivedAt, Instant.now(), ZoneId.systemDefault())
                + " \u00b7 \u0440\u0435\u0436\u0438\u043c " + report.mode, -5131342);
        for (Object item : report.checks) {
            MonitorStep step = (MonitorStep) item;
            line(step.provider + ": " + step.state + (step.code == null ? "" : " (" + step.code + ")"), -855055);
        }
    }

    private void line(String text, int color) {
        TextView view = ui.text(text, 14f, color, ui.regularTypeface);
        view.setPadding(0, ui.dp(4), 0, ui.dp(4));
        content.addView(view);
    }
}
