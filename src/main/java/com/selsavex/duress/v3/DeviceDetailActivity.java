package com.selsavex.duress.v3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.text.StringsKt;

/**
 * One PC: its apps with the profile categories the signal acts on (ticked per category, saved
 * with "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f"), and the PC's other actions (DeviceDetailClickListener 0\u20137).
 * The selection is kept in {@link #scopes} under "app\nprofile" keys.
 */
public final class DeviceDetailActivity extends AuthGatedActivity {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public String deviceId;
    public V3Config store;
    public final LinkedHashMap<String, Set<String>> scopes = new LinkedHashMap<>();
    public boolean scopeDirty;
    public boolean pendingSave;
    public final Set<String> expandedApps = new LinkedHashSet<>();
    public final Map<String, View> groupViews = new HashMap<>();
    public DeviceInfo scopeState;
    public TextView note;
    public ScrollView scrollView;
    public LinearLayout body;
    private ViewFactory ui;
    private Button appsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        deviceId = getIntent().getStringExtra("device_id");
        store = NetwatchArmStore.INSTANCE.currentConfig(this);
        ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        root.addView(ui.text("\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u041f\u041a", 22f, -855055, ui.mediumTypeface));
        note = ui.text("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430\u2026", 14f, -5131342, ui.regularTypeface);
        root.addView(note);
        root.addView(ui.createRow(button("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f", 0, true), button("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", 1, false)), ui.cardLayoutParams());
        appsButton = ui.button("\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u043d\u0430 \u044d\u0442\u043e\u043c \u041f\u041a", false);
        root.addView(appsButton, ui.cardLayoutParams());
        body = ui.column();
        root.addView(body);
        root.addView(ui.createRow(button("\u0421\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0442\u043e\u043c", 3, false), button("\u0420\u0430\u0437\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c VeraCrypt", 7, false)), ui.cardLayoutParams());
        root.addView(ui.createRow(button("\u0420\u0435\u0436\u0438\u043c \u00ab\u043d\u0435\u0442 \u0441\u0435\u0442\u0438\u00bb", 5, false), button("\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c", 6, false)), ui.cardLayoutParams());
        root.addView(ui.createRow(button("\u041e\u0442\u0432\u044f\u0437\u0430\u0442\u044c \u041f\u041a", 2, false), button("\u041f\u041a \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d", 4, false)), ui.cardLayoutParams());
        scrollView = new ScrollView(this);
        scrollView.addView(root);
        setContentView(ui.createScreen(scrollView));
        executor.execute(new DeviceDetailTask(this, DeviceDetailTask.LOAD));
    }

    private Button button(String text, int action, boolean primary) {
        Button button = ui.button(text, primary);
        button.setOnClickListener(new DeviceDetailClickListener(this, action));
        return button;
    }

    /** The app's name (or id), the number of ticked categories and whether its box is open. */
    public static String buildAppLabel(DeviceDetailActivity activity, LinearLayout box, InventoryApp item) {
        int count = 0;
        for (Map.Entry<String, Set<String>> entry : activity.scopes.entrySet()) {
            if (entry.getKey().startsWith(item.app + "\n")) {
                count += entry.getValue().size();
            }
        }
        String name = StringsKt.isBlank(item.label) ? item.app : item.label;
        return (box.getVisibility() == View.VISIBLE ? "\u25be " : "\u25b8 ") + name
                + (count == 0 ? "" : " \u00b7 \u0432\u044b\u0431\u0440\u0430\u043d\u043e: " + count);
    }

    /** The ticked categories as one selection per (app, profile), in the order they were ticked. */
    public final ArrayList<ScopeSelection> collectSelections() {
        ArrayList<ScopeSelection> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : scopes.entrySet()) {
            String key = entry.getKey();
            int split = key.indexOf('\n');
            list.add(new ScopeSelection(key.substring(0, split), key.substring(split + 1), new ArrayList<>(entry.getValue())));
        }
        return list;
    }

    /**
     * Draws the apps of state. reload takes the ticks from the saved selection of state; without
     * it the unsaved ticks stay.
     */
    public final void render(DeviceInfo state, boolean reload) {
        if (reload) {
            scopes.clear();
            for (Object item : state.selections) {
                ScopeSelection selection = (ScopeSelection) item;
                scopes.computeIfAbsent(selection.app + "\n" + selection.profile, key -> new LinkedHashSet<>())
                        .addAll((List<String>) selection.categories);
            }
            scopes.values().removeIf(Set::isEmpty);
            scopeDirty = false;
            note.setText(state.apps.isEmpty() ? "\u041f\u041a \u043f\u043e\u043a\u0430 \u043d\u0435 \u0441\u043e\u043e\u0431\u0449\u0438\u043b \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f" : "");
        }
        appsButton.setOnClickListener(new ActionClickListener(this, state.apps, state, 1));
        body.removeAllViews();
        groupViews.clear();
        for (Object item : state.apps) {
            InventoryApp app = (InventoryApp) item;
            LinearLayout group = ui.column();
            LinearLayout box = ui.column();
            box.setPadding(ui.dp(12), 0, 0, 0);
            box.setVisibility(expandedApps.contains(app.app) ? View.VISIBLE : View.GONE);
            TextView labelView = ui.text("", 16f, -855055, ui.mediumTypeface);
            labelView.setPadding(0, ui.dp(10), 0, ui.dp(10));
            for (Object profileItem : app.profiles) {
                Profile profile = (Profile) profileItem;
                String key = app.app + "\n" + profile.id;
                box.addView(ui.text(profile.label, 13f, -5131342, ui.regularTypeface));
                Set<String> ticked = scopes.get(key);
                for (Object category : profile.categories) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText((String) category);
                    checkBox.setTextColor(-855055);
                    checkBox.setChecked(ticked != null && ticked.contains(category));
                    checkBox.setOnCheckedChangeListener(new CheckedSelectionListener(this, key, (String) category, labelView, box, app));
                    box.addView(checkBox);
                }
            }
            labelView.setText(buildAppLabel(this, box, app));
            labelView.setOnClickListener(new MultiActionClickListener(box, this, app, labelView, 0));
            group.addView(labelView);
            group.addView(box);
            body.addView(group);
            groupViews.put(app.app, group);
        }
    }
}
