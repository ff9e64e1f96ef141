/*
 * Shows the phone's duress history with receipts and each PC's latest server event. load runs on a
 * single worker thread: it reads local history, fetches the device list, refreshes each unfinished
 * event from the server and saves any change, then posts ScreenTask mode 0 to the UI thread. If
 * the history or the device list can't be read, null goes in place of the history. heading, label
 * and line add views to content in the order they are called. showReceiptDetails turns one event
 * into text for an info dialog.
 */
package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events and receipts: the latest event of every PC from the server and the phone's own signal
 * history with the PCs' receipts. ScreenTask mode 0 fills {@link #content}.
 */
public final class EventHistoryActivity extends AuthGatedActivity {
    /**
     * With a single thread, repeated loads run one after another and never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public ViewFactory ui;
    public LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing once the base onCreate returns, no views are built
        // and nothing is loaded.
        if (isFinishing()) {
            return;
        }
        ui = new ViewFactory(this);
        content = ui.column();
        content.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        setContentView(ui.createScreen(scroll));
        line("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430\u2026");
        load();
    }

    /** Reads the local history and the PCs' latest events off the UI thread, then posts ScreenTask 0. */
    public final void load() {
        executor.execute(() -> {
            List<HistoryEntry> local = HistoryStore.load(this);
            ArrayList<Pair<String, V3Event>> remote = new ArrayList<>();
            Map<String, String> names = new HashMap<>();
            // With no local history the server is not contacted at all, and the remote list stays
            // empty.
            if (local != null) {
                V3Config config = NetwatchArmStore.INSTANCE.currentConfig(this);
                DuressApiClient api = new DuressApiClient(config.server, config.token);
                ArrayList<Device> devices = api.getDevices();
                // Without the PC list the history cannot be told in full, so it counts as unavailable.
                if (devices == null) {
                    local = null;
                } else {
                    for (Device device : devices) {
                        // The name map holds every device, including those with no last event.
                        names.put(device.id, device.name);
                        if (device.lastEvent != null) {
                            remote.add(new Pair<>(device.name, device.lastEvent));
                        }
                    }
                    // The device list is fetched before the receipts, so one that fails stops the
                    // receipt requests as well.
                    local = withReceipts(api, local);
                }
            }
            // The timestamp is taken on the worker thread when loading ends, not when the screen
            // is drawn.
            runOnUiThread(new ScreenTask(this, local, remote, Instant.now(), names, 0));
        });
    }

    /**
     * The local signals with each PC's event as the server has it now (its receipt, with the PC's
     * progress and receipts), where the server knows it and it can be read. Events already done,
     * failed or expired are not asked again; a new answer is stored with the signal.
     */
    private List<HistoryEntry> withReceipts(DuressApiClient api, List<HistoryEntry> local) {
        // Every entry is rebuilt into a new list, even when none of its events changed.
        List<HistoryEntry> fresh = new ArrayList<>();
        for (HistoryEntry entry : local) {
            ArrayList<MonitorEvent> events = new ArrayList<>();
            boolean changed = false;
            for (Object stored : entry.events) {
                MonitorEvent event = (MonitorEvent) stored;
                // Events that are done, failed or expired are never requested again; every other
                // event costs one getEvent call per load.
                JSONObject now = Arrays.asList("done", "error", "expired").contains(event.state) ? null : api.getEvent(event.eventId);
                // A missing answer, or one for another PC (e.g. device "b" when "a" is stored),
                // keeps the stored event as it is.
                if (now == null || !now.optString("device_id").equals(event.deviceId)) {
                    events.add(event);
                    continue;
                }
                MonitorEvent read;
                try {
                    // The state falls back to the stored one when it is absent; code is null when
                    // the key is missing or JSON null.
                    read = new MonitorEvent(event.eventId, event.deviceId, event.kind, now.optString("state", event.state),
                            now.isNull("code") ? null : now.optString("code"), ReportParser.parseProgress(now.optJSONObject("progress")),
                            ReportParser.parseReceipts(now.optJSONArray("receipts")));
                } catch (JSONException e) {
                    // A parse error affects only this event, which keeps its stored form.
                    events.add(event);
                    continue;
                }
                // changed depends on MonitorEvent.equals, so an identical answer causes no write.
                changed |= !read.equals(event);
                events.add(read);
            }
            if (changed) {
                // Only entries with a changed event are written back, and this happens on the
                // worker thread.
                HistoryStore.updateEvents(this, entry.intentId, events);
            }
            fresh.add(new HistoryEntry(entry.intentId, entry.receivedAt, entry.source, entry.kind, events));
        }
        return fresh;
    }

    /** Clears the screen and puts the title with a refresh button that calls reload. */
    public final void heading(String title, Function0<?> reload) {
        // Clears all earlier views, so heading must come before the label and line calls that fill
        // a fresh screen.
        content.removeAllViews();
        Button refresh = ui.button("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", false);
        // The reload callback runs on the UI thread when the button is tapped.
        refresh.setOnClickListener(view -> reload.invoke());
        content.addView(ui.createRow(ui.text(title, 22f, -855055, ui.mediumTypeface), refresh));
    }

    public final void label(String text) {
        TextView view = ui.label(-34696, text);
        view.setPadding(0, ui.dp(16), 0, ui.dp(4));
        content.addView(view);
    }

    public final void line(String text) {
        line(text, -855055);
    }

    public final void line(String text, int color) {
        TextView view = ui.text(text, 14f, color, ui.regularTypeface);
        view.setPadding(0, ui.dp(2), 0, ui.dp(2));
        content.addView(view);
    }

    /** One receipt's stages: the progress with its steps, then every receipt with its reports. */
    public final void showReceiptDetails(MonitorEvent event) {
        StringBuilder text = new StringBuilder(ReportParser.describeEvent(event));
        ProgressReport progress = event.progress;
        if (progress != null) {
            // Phase and sequence are written even when the receipt time is absent.
            text.append("\n\n\u042d\u0442\u0430\u043f: ").append(progress.phase).append(" (\u2116").append(progress.sequence).append(")");
            if (progress.receivedAt != null) {
                // Times are formatted against the current moment in the device's time zone.
                text.append(" \u00b7 ").append(ReportFormat.formatTimestamp(progress.receivedAt, Instant.now(), ZoneId.systemDefault()));
            }
            for (Object item : progress.steps) {
                // describeStep also accepts items that are not MonitorStep and prints them with
                // String.valueOf.
                text.append("\n\u2022 ").append(describeStep(item));
            }
        }
        List<?> receipts = (List<?>) event.receipts;
        // An empty list adds one note instead of receipt blocks.
        if (receipts.isEmpty()) {
            text.append("\n\n\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0439 \u043d\u0435\u0442");
        }
        for (Object item : receipts) {
            ResultReceipt receipt = (ResultReceipt) item;
            text.append("\n\n").append(receipt.purpose).append(": ").append(receipt.state);
            if (receipt.receivedAt != null) {
                text.append(" \u00b7 ").append(ReportFormat.formatTimestamp(receipt.receivedAt, Instant.now(), ZoneId.systemDefault()));
            }
            RemovalReport removal = receipt.removal;
            if (removal != null) {
                text.append("\n\u0421\u0430\u043c\u043e\u0443\u0434\u0430\u043b\u0435\u043d\u0438\u0435: ").append(removal.state).append(" (").append(removal.code).append(")");
                // Checks are listed in the map's own iteration order.
                for (Object check : removal.checks.entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) check;
                    text.append("\n\u2022 ").append(entry.getKey()).append(": ").append(entry.getValue());
                }
            }
            OfflineReport offline = receipt.offline;
            if (offline != null) {
                text.append("\n\u041d\u0435\u0442 \u0441\u0435\u0442\u0438: \u0437\u0430\u043f\u0438\u0441\u0435\u0439 ").append(offline.entries).append(", \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0445 \u043f\u0430\u0440\u043e\u043b\u0435\u0439 ")
                        .append(offline.wrongAttempts).append(", \u043e\u0431\u044a\u0435\u043a\u0442\u043e\u0432 ").append(offline.scopeItems)
                        .append(", \u043e\u0448\u0438\u0431\u043e\u043a ").append(offline.actionErrors).append(offline.simulated ? " (\u0438\u043c\u0438\u0442\u0430\u0446\u0438\u044f)" : "");
            }
        }
        showInfo("\u041a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438 \u0438 \u044d\u0442\u0430\u043f\u044b", text.toString());
    }

    private static String describeStep(Object item) {
        if (item instanceof MonitorStep) {
            MonitorStep step = (MonitorStep) item;
            // The code in brackets is left out when it is null.
            return step.provider + ": " + step.state + (step.code == null ? "" : " (" + step.code + ")");
        }
        return String.valueOf(item);
    }
}
