/*
 * Builds a three-page screen entirely in code: a main page with the signal ring and a protection
 * summary, a devices page with one card per bound PC, and a settings page, switched by a bottom
 * tab bar. The current V3Config is loaded from NetwatchArmStore and replaced whole after every
 * store write, so each page reads fresh state. Network and storage tasks run one at a time on a
 * single-thread executor, and UI work is posted to the main-looper handler. View fields stay null
 * until onCreate builds the pages, so every later method either tolerates or refuses a missing
 * view. A QR enrollment payload is checked field by field before any dialog opens.
 */
package com.selsavex.duress.v3;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import loaders.ConfigTask;
import app.tasks.TaskRunnable;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.text.Regex;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.SequencesKt;
import android.content.Context;
import android.view.Gravity;

/**
 * Most view fields are filled only in onCreate. Methods that must have one stop with a throw when
 * it is still null, while loadDevices, loadSettings and refreshPhoneStatus simply return early.
 */
public final class DuressV3Activity extends AuthGatedActivity {
    /**
     * Every dp conversion, label, button and background goes through this factory, so it must be
     * set before any page is built.
     */
    public ViewFactory ui;
    /**
     * Runnable posted on the handler while the ring is held; cancelHold removes it and clears this
     * reference.
     */
    public HoldProgressTask holdTask;
    /**
     * Index of the visible page, 0 to 2, matching the tab and pages order; onResume checks it for
     * 2 to refresh the phone status line.
     */
    public int page;
    public ProgressRingView ring;
    public TextView pultTargets;
    public TextView pultLink;
    /**
     * Millisecond timestamp of the last server reply, compared with System.currentTimeMillis in
     * renderStatus; null means no reply has been seen yet.
     */
    public Long lastServerSeen;
    public boolean serverUnreachable;
    /**
     * While false, renderStatus treats the device list as unknown rather than empty, so an
     * unloaded list never reads as "no PCs bound".
     */
    public boolean devicesReady;
    public TextView guardTitle;
    public LinearLayout guardLines;
    public TextView lastLine;
    public CountdownController panel;
    public TextView deviceNote;
    /**
     * Volatile so a value written on one thread is seen by the others; ensureConnected uses it to
     * refuse a second connection attempt while one is already queued.
     */
    public volatile boolean connecting;
    public EditText serverField;
    public TextView accountStatus;
    public Switch enabledSwitch;
    public Switch watchSwitch;
    public Spinner triggerSpinner;
    public Spinner durationSpinner;
    public TextView settingsPhoneStatus;
    /**
     * A single thread, so connect, device-load, unbind and relay tasks run strictly in submission
     * order and never overlap. It is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared between cancelHold and the hold machinery; cancelHold clears both its task and its
     * active flag.
     */
    public final HoldState hold = new HoldState();
    /**
     * Replaced, never mutated: store calls return a new config that is assigned here. showPage,
     * onResume and saveSettings reload it from the store.
     */
    public V3Config config = new V3Config();
    /**
     * Iterated as an Iterable of Device and cast to List in places, so whatever is assigned must
     * be a List of Device.
     */
    public Object devices = CollectionsKt.emptyList();
    /**
     * Filled in onCreate in tab order, so a page's position here is the index showPage and the
     * tabs use.
     */
    public final ArrayList pages = new ArrayList<>();
    public final ArrayList tabs = new ArrayList<>();
    /**
     * Position in this list is the trigger spinner position: loadSettings maps config.trigger to
     * an index and saveSettings maps the chosen index back to a string.
     */
    public final List triggerOptions = ArraysKt.asList(new String[]{"none", "volume_up", "volume_down", "volume_any"});
    /**
     * Posted on resume and removed on pause, so it runs only while the activity is in the
     * foreground.
     */
    public final TaskRunnable refresher = new TaskRunnable(7, this);

    /**
     * Static accessors of the activity's state, each reading the named field or calling the named
     * method with no added logic.
     */
    public static final void access$cancelHold(DuressV3Activity activity) {
        activity.cancelHold();
    }

    public static final V3Config access$getConfig$p(DuressV3Activity activity) {
        return activity.config;
    }

    public static final Handler access$getHandler$p(DuressV3Activity activity) {
        return activity.handler;
    }

    public static final HoldState access$getHold$p(DuressV3Activity activity) {
        return activity.hold;
    }

    public static final TextView access$getLastLine$p(DuressV3Activity activity) {
        return activity.lastLine;
    }

    public static final int access$getPage$p(DuressV3Activity activity) {
        return activity.page;
    }

    public static final CountdownController access$getPanel$p(DuressV3Activity activity) {
        return activity.panel;
    }

    public static final ProgressRingView access$getRing$p(DuressV3Activity activity) {
        return activity.ring;
    }

    public static final ViewFactory access$getUi$p(DuressV3Activity activity) {
        return activity.ui;
    }

    public static final void access$loadDevices(DuressV3Activity activity) {
        activity.loadDevices();
    }

    /**
     * Queues a PendingActionTask carrying the device id and the approve flag; it runs after any task
     * already on the executor.
     */
    public static final void access$resolveUnbind(DuressV3Activity activity, String id, boolean approve) {
        PendingActionTask task = new PendingActionTask(activity, id, approve, 1);
        activity.executor.execute(task);
    }

    /**
     * Persists a target checkbox change through the selection store, which returns the new config.
     * On failure the stored config is reloaded and the cards are rebuilt, so the screen shows what
     * was actually saved.
     */
    public static final void access$toggleTarget(DuressV3Activity activity, String id, boolean checked) {
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        try {
            V3Config expected = activity.config;
            // The config the screen last showed is passed in alongside the id and checked flag,
            // and the returned config replaces it.
            activity.config = store.selectionStore(activity).setTarget(expected, id, checked);
        } catch (Exception e) {
            activity.config = store.currentConfig(activity);
            // force is required: the reloaded selection produces the same card keys as before, so
            // without it the rebuild is skipped and the checkbox the user just flipped would keep
            // the unsaved state.
            activity.renderDevices(true);
            activity.showInfo("\u0412\u044b\u0431\u043e\u0440 \u041f\u041a \u043d\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d",
                    "\u0421\u0438\u0433\u043d\u0430\u043b\u044b \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0432\u044b\u0431\u043e\u0440 \u041f\u041a; \u043e\u043d \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d \u043f\u0435\u0440\u0435\u0434 \u043e\u0442\u043f\u0440\u0430\u0432\u043a\u043e\u0439 \u0441\u0438\u0433\u043d\u0430\u043b\u0430.");
        }
        // pultTargets is set only once the main page exists, so before that the status render is
        // skipped rather than throwing.
        if (activity.pultTargets != null) {
            activity.renderStatus();
        }
    }

    /**
     * Starts a background connection unless the config is already connected and no reconnect is
     * asked for. A call made while a connection is queued returns without running onConnected, so
     * that callback is dropped.
     */
    public static void ensureConnected(DuressV3Activity activity, Function0 onConnected, int flags) {
        // Bits 1 and 2 of the flags mark options left at their defaults.
        boolean reportResult = (flags & 1) == 0;
        boolean reconnect = (flags & 2) == 0;
        if (activity.config.isConnected() && !reconnect) {
            onConnected.invoke();
            return;
        }
        if (activity.connecting) {
            return;
        }
        // Set before the task is queued so any later call on the main thread sees it and returns.
        activity.connecting = true;
        // The task receives this snapshot, so a later reassignment of config does not change what
        // it connects with.
        V3Config current = activity.config;
        TextView note = activity.deviceNote;
        if (note != null) {
            note.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443\u2026");
        }
        TextView status = activity.accountStatus;
        if (status != null) {
            status.setText("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435\u2026");
        }
        // The task gets the snapshot, the activity, the reportResult flag and the callback; the
        // progress texts above are shown before it starts.
        activity.executor.execute(new ConnectTask(current, activity, reportResult, onConnected));
    }

    /**
     * Builds a padded card with the title label on top, then hands the card to content.c so the
     * caller adds the body below the title.
     */
    public static final CornerFrameLayout createCard(DuressV3Activity activity, String title, Function1 content) {
        CornerFrameLayout card = new CornerFrameLayout(activity, -12235952);
        ViewFactory ui = activity.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        card.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
        card.addView(ui.label(-34696, title));
        content.invoke(card);
        return card;
    }

    public final LinearLayout.LayoutParams cardParams() {
        ViewFactory ui = this.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        return ui.cardLayoutParams();
    }

    /** Whether a device refresh is running; a finished refresh clears it. */
    public boolean refreshing;

    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Removes the pending hold runnable, clears both references to it and resets the ring. With no
     * hold pending it only resets the ring; onPause calls it so a hold never completes in the
     * background.
     */
    public final void cancelHold() {
        HoldProgressTask runnable = this.holdTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.holdTask = null;
        HoldState hold = this.hold;
        hold.task = null;
        hold.active = false;
        ProgressRingView ring = this.ring;
        if (ring != null) {
            ring.setProgress(0.0f);
        }
    }

    /**
     * Stacks a label above the given spinner in one column, for the settings page.
     */
    public final LinearLayout spinnerRow(String label, Spinner spinner) {
        ViewFactory ui = this.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        LinearLayout column = ui.column();
        ViewFactory ui2 = this.ui;
        if (ui2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        column.addView(ui2.label(-855055, label));
        column.addView(spinner);
        return column;
    }

    /**
     * Refreshes the devices page. It returns quietly before onCreate has built the panel. While
     * disconnected it only updates the note text, and when connected it queues a ConfigTask with
     * the config snapshot and mode 3.
     */
    public final void loadDevices() {
        if (this.panel == null) {
            return;
        }

        if (!config.isConnected()) {
            TextView textView = this.deviceNote;

            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("deviceNote");
                throw null;
            }

            // The note tells apart a connection already in progress from no connection at all,
            // using the same connecting flag ensureConnected sets.
            String message = connecting
                    ? "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443\u2026"
                    : "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d";

            // AppDefaults.initGuard is called only when no connection is under way.
            if (!connecting) {
                AppDefaults.initGuard();
            }

            textView.setText(message);

            return;
        }

        V3Config cfg = config;

        executor.execute(
                new ConfigTask(cfg, 3, this)
        );
    }

    /**
     * Validates a scanned QR payload into one of three outcomes: 1 when the payload has no PIN, 2
     * with a full EnrollTarget, and 3 for anything else. Only outcome 2 goes on to the connection
     * check, the server match and the naming dialog.
     */
    public final void handleQrPayload(String text) {
        EnrollQrParse parsed;
        parse: {
            try {
                int length = text.length();
                // The raw text must be 1 to 4096 characters: an empty scan or a 4097-character one
                // fails before any JSON parsing.
                if (1 > length || length >= 4097) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                JSONObject object = new JSONObject(text);
                Iterator<String> keys = object.keys();
                // Any key outside the four allowed names rejects the whole payload, so an extra
                // field such as "token" yields outcome 3.
                for (Iterator iterator = SequencesKt.asSequence(keys).iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    if (!SetsKt.setOf(new String[]{"base_url", "enroll_id", "pin", "name"}).contains(key)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                Object baseUrlValue = object.opt("base_url");
                // A base_url that is present but not a string, such as a number, counts the same
                // as a missing one and throws.
                String baseUrl = baseUrlValue instanceof String ? (String) baseUrlValue : null;
                if (baseUrl == null) {
                    throw new IllegalStateException("invalid server");
                }
                Object enrollIdValue = object.opt("enroll_id");
                String enrollId = enrollIdValue instanceof String ? (String) enrollIdValue : null;
                if (enrollId == null) {
                    throw new IllegalStateException("invalid enrollment");
                }
                // A malformed address makes the URI constructor throw, which the catch below turns
                // into outcome 3.
                URI uri = new URI(baseUrl);
                String scheme = uri.getScheme();
                // Only a plain https origin without credentials, query, fragment or spaces is accepted.
                invalid: {
                    if (Intrinsics.areEqual(scheme, "https")) {
                        String host = uri.getHost();
                        // The host must be present, must not be blank, and the URI must
                        // carry no user info.
                        if (host != null && !StringsKt.isBlank(host) && uri.getRawUserInfo() == null) {
                            if (uri.getPort() != -1) {
                                int port = uri.getPort();
                                if (1 > port || port >= 65536) {
                                    break invalid;
                                }
                            }
                            if (uri.getRawQuery() == null && uri.getRawFragment() == null) {
                                // Every character of the raw address is scanned, so a whitespace
                                // or Unicode space character anywhere rejects it, including a
                                // trailing non-breaking space.
                                for (int index = 0; index < baseUrl.length(); index++) {
                                    char c = baseUrl.charAt(index);
                                    if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                                        break invalid;
                                    }
                                }
                                // An enroll_id that fails the pattern leaves the labeled block and
                                // reaches the throw at its end.
                                if (JsonParsers.hexIdPattern.matches(enrollId)) {
                                    // A code without a PIN comes from an outdated desktop client.
                                    if (!object.has("pin")) {
                                        parsed = new EnrollQrParse(null, 1);
                                        break parse;
                                    }
                                    Object pinValue = object.opt("pin");
                                    String pin = pinValue instanceof String ? (String) pinValue : null;
                                    // A pin that is present but not a string, for example a JSON
                                    // number, throws and yields outcome 3.
                                    if (pin == null) {
                                        throw new IllegalStateException("invalid PIN");
                                    }
                                    if (!JsonParsers.sixDigitPattern.matches(pin)) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    String name;
                                    if (object.has("name")) {
                                        Object nameValue = object.opt("name");
                                        name = nameValue instanceof String ? (String) nameValue : null;
                                        // org.json returns JSONObject.NULL for an explicit null,
                                        // which is not a String, so "name": null rejects the
                                        // payload while an absent name is allowed.
                                        if (name == null) {
                                            throw new IllegalStateException("invalid name");
                                        }
                                    } else {
                                        name = null;
                                    }
                                    if (name != null) {
                                        // Names may have at most 128 characters and no control
                                        // characters below space or DEL; characters above 127,
                                        // such as Cyrillic, pass.
                                        if (name.length() > 128) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        for (int index = 0; index < name.length(); index++) {
                                            char c = name.charAt(index);
                                            if (c < ' ' || c == '\u007f') {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                        }
                                    }
                                    // The server is stored after StringsKt.trimEnd(baseUrl, '/'), the same
                                    // call later applied to config.server, so the two are compared
                                    // in the same form.
                                    parsed = new EnrollQrParse(new EnrollTarget(StringsKt.trimEnd(baseUrl, '/'), enrollId, pin, name), 2);
                                    break parse;
                                }
                            }
                        }
                    }
                }
                // Reached whenever a check inside the labeled block breaks out or fails, so every
                // address or id failure ends as outcome 3.
                throw new IllegalArgumentException("Failed requirement.");
            } catch (Exception e) {
                // Any exception, including JSONException and the IllegalStateExceptions above,
                // becomes outcome 3.
                parsed = new EnrollQrParse(null, 3);
            }
        }
        EnrollTarget target = parsed.target;
        if (target == null) {
            // The legacy flag set with outcome 1 picks a different message from the generic
            // rejection.
            if (parsed.needsClientUpdate) {
                showInfo("\u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u043a\u043b\u0438\u0435\u043d\u0442 \u041f\u041a",
                        "\u042d\u0442\u043e QR \u043f\u0440\u0435\u0436\u043d\u0435\u0433\u043e \u0444\u043e\u0440\u043c\u0430\u0442\u0430. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0449\u0438\u043a AXM Duress \u043d\u0430 \u041f\u041a \u0438 \u043e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 QR.");
            } else {
                showInfo("QR \u043d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442",
                        "\u042d\u0442\u043e \u043d\u0435 \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0439 QR \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 AXM Duress. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043d\u043e\u0432\u044b\u0439 QR \u043d\u0430 \u041f\u041a.");
            }
            return;
        }
        if (!config.isConnected()) {
            // When disconnected it connects first, with flags 3, handing the raw payload text
            // rather than the parsed target to the callback, and shows no dialog now.
            ensureConnected(this, new BackgroundTask2(this, text, 2), 3);
            return;
        }
        String normalized = StringsKt.trimEnd(config.server, '/');
        // A QR from a server other than the one configured is refused before any naming dialog
        // appears.
        if (!Intrinsics.areEqual(target.baseUrl, normalized)) {
            showInfo("\u0414\u0440\u0443\u0433\u043e\u0439 \u0441\u0435\u0440\u0432\u0435\u0440",
                    "QR \u0432\u044b\u043f\u0443\u0449\u0435\u043d \u0434\u0440\u0443\u0433\u0438\u043c \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u0432 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.");
            return;
        }
        // This config snapshot goes to the show listener, so the later add step works with the
        // config seen at scan time.
        V3Config current = config;
        EditText field = new EditText(this);
        field.setHint("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u041f\u041a");
        field.setSingleLine(true);
        // The length filter also applies to setText, so a 100-character name from the QR shows cut
        // to 64 characters in the field.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        String name = target.name;
        String trimmedName = name != null ? StringsKt.trim(name).toString() : null;
        field.setText(trimmedName == null ? "" : trimmedName);
        // Selecting the prefilled name lets typing replace it at once.
        field.selectAll();
        ViewFactory ui = this.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        LinearLayout column = ui.column();
        ViewFactory ui2 = this.ui;
        if (ui2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        int left = ui2.dp(20);
        ViewFactory ui3 = this.ui;
        if (ui3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        int top = ui3.dp(8);
        ViewFactory ui4 = this.ui;
        if (ui4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        column.setPadding(left, top, ui4.dp(20), 0);
        column.addView(field);
        dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(this);
        dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
        params.mTitle = "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u041f\u041a";
        params.mView = column;
        builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        builder.setPositiveButton("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c", null);
        // Both buttons are added here with null listeners; DialogShowListener receives the dialog,
        // the field, the config snapshot and the target once the dialog is shown.
        dialog.BuiltAlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, field, this, current, target));
        dialog.show();
    }

    /**
     * Writes the lock and reset summary into the settings line, then queues an AdbRelayTask with
     * the reset snapshot. It does nothing until the settings page has created its status view.
     */
    public final void refreshPhoneStatus() {
        if (this.settingsPhoneStatus != null) {
            int reset = PhoneReset.snapshot(this);
            // lock_after_intent defaults to true, so a fresh install reports the lock as on.
            boolean shield = getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE)
                    .getBoolean("lock_after_intent", true);
            TextView textView = this.settingsPhoneStatus;
            if (textView != null) {
                // A reset snapshot of 0 selects one wording and any other value the other.
                textView.setText((shield ? "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430" : "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430") + " \u00b7 " + (reset == 0 ? "\u0421\u0431\u0440\u043e\u0441 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d" : "\u0421\u0431\u0440\u043e\u0441 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0432\u043a\u043b\u044e\u0447\u0451\u043d"));
                executor.execute(new AdbRelayTask(this, reset, 0));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("settingsPhoneStatus");
            throw null;
        }
    }

    /**
     * Builds one DeviceCardKey per device, in list order, and rebuilds the card views only when
     * forced or when the key list differs from the last rendered one. The second loop relies on
     * keys and devices sharing the same order and index.
     */
    public final void renderDevices(boolean force) {
        CountdownController panel = this.panel;
        if (panel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panel");
            throw null;
        }
        Object list = this.devices;
        Collection targets = this.config.targets;
        // One "now" in epoch seconds serves the presence dot, the last-seen text and the verdict,
        // so all parts of a card agree.
        long now = ((Instant) panel.clock.invoke()).getEpochSecond();
        ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
        for (Iterator iterator = ((Iterable) list).iterator(); iterator.hasNext();) {
            Device device = (Device) iterator.next();
            boolean selected = targets.contains(device.id);
            String seenText = device.lastSeen;
            Long seen;
            // A missing or unparseable lastSeen becomes null and is treated like a device never
            // seen.
            if (seenText != null) {
                try {
                    seen = Instant.parse(seenText).getEpochSecond();
                } catch (Throwable e) {
                    seen = null;
                }
            } else {
                seen = null;
            }
            int presence;
            if (seen != null) {
                // Age bands in seconds: under 150 gets the first colour, under 3600 the second,
                // anything older the third. For example, a device seen 200 seconds ago gets the
                // second colour, and a negative age from a fast device clock falls in the first
                // band.
                if (now - seen < 150L) {
                    presence = -6422588;
                } else if (now - seen < 3600L) {
                    presence = -2052032;
                } else {
                    presence = -9013124;
                }
            } else {
                presence = -9013124;
            }
            String last = AppDefaults.describeLastSeen(seen, now);

            V3Event event = device.lastEvent;

            String crypto;

            // With no last event a fixed text is used. A veracrypt_dismount event is prefixed and
            // described, other non-duress types show a dash, and duress events are told apart by
            // state.
            if (event == null) {
                crypto = "\u0421\u043e\u0431\u044b\u0442\u0438\u0439 \u043d\u0435 \u0431\u044b\u043b\u043e";
            } else {
                String type = event.kind;

                if (type.equals("veracrypt_dismount")) {
                    crypto = support.HashUtil.concat("VeraCrypt: ", AppDefaults.describeEvent(event));
                } else if (!type.equals("duress")) {
                    crypto = "\u2014";
                } else {
                    String state = event.state;

                    // "done" with code "simulated" must be tested before the plain "done" case, or
                    // simulated runs would read as real ones.
                    if (state.equals("done") && Intrinsics.areEqual(event.code, "simulated")) {
                        crypto = "\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e (\u0438\u043c\u0438\u0442\u0430\u0446\u0438\u044f)";
                    } else if (state.equals("done")) {
                        crypto = "\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e";
                    } else if (SetsKt.setOf(
                            new String[]{"error", "expired"}
                    ).contains(state)) {
                        crypto = support.HashUtil.concat("\u041e\u0448\u0438\u0431\u043a\u0430: ", AppDefaults.describeEvent(event));
                    } else {
                        crypto = support.HashUtil.concat("\u0412 \u0440\u0430\u0431\u043e\u0442\u0435: ", AppDefaults.describeEvent(event));
                    }
                }
            }

            String status = last + " \u00b7 " + crypto;
            // Apps are joined with ", ", and a blank result is replaced by a fixed fallback text.
            String appsText = CollectionsKt.joinToString(device.apps, ", ", "", "", -1, "...", null);
            if (StringsKt.isBlank(appsText)) {
                appsText = "\u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445";
            }
            String summary = "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f: " + appsText
                    + " \u00b7 \u043e\u0431\u043b\u0430\u0441\u0442\u044c: " + device.scopeCount;

            // The verdict code is computed with the same "now" as the rest of the card.
            String code = ReportFormat.buildVerdict(device, now).state;
            ReadinessReport report = device.readiness;

            GuardLine readiness;
            // Codes map to levels: verified is OK, simulated and disabled are WARN, error is BAD,
            // and any other code is NOTE with a text that depends on whether a report exists.
            switch (code) {
                case "verified":
                    readiness = new GuardLine(
                            GuardLevel.OK,
                            "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u0430\u0433\u0435\u043d\u0442 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b"
                    );
                    break;
                case "simulated":
                    readiness = new GuardLine(
                            GuardLevel.WARN,
                            "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u0440\u0435\u0436\u0438\u043c \u0438\u043c\u0438\u0442\u0430\u0446\u0438\u0438"
                    );
                    break;
                case "error": {
                    String reason = null;

                    if (report != null) {
                        ArrayList checks = report.checks;
                        // Only a single failing local agent check is explained.
                        MonitorStep step = null;
                        boolean found = false;
                        int size = checks.size();

                        for (int index = 0; index < size; index++) {
                            MonitorStep s = (MonitorStep) checks.get(index);
                            if (!s.provider.equals("local_agent")
                                    || !SetsKt.setOf(new String[]{"unavailable", "error", "partial"}).contains(s.state)) {
                                continue;
                            }
                            if (found) {
                                step = null;
                                break;
                            }
                            step = s;
                            found = true;
                        }

                        // Only the code native_runtime_unavailable produces the specific reason;
                        // another single failing code still gets the generic wording.
                        if (step != null && step.provider.equals("local_agent")
                                && Intrinsics.areEqual(step.code, "native_runtime_unavailable")) {
                            reason = "\u043a\u043b\u0438\u0435\u043d\u0442 \u0437\u0430\u043f\u0443\u0449\u0435\u043d \u043d\u0435 \u0441\u0438\u0441\u0442\u0435\u043c\u043d\u043e\u0439 \u0437\u0430\u0434\u0430\u0447\u0435\u0439 \u0438\u043b\u0438 \u0443 \u041f\u041a \u043d\u0435\u0442 \u043b\u043e\u043a\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0441\u0435\u0430\u043d\u0441\u0430 Windows (\u0432\u0438\u0440\u0442\u0443\u0430\u043b\u044c\u043d\u0430\u044f \u043c\u0430\u0448\u0438\u043d\u0430, \u0442\u043e\u043b\u044c\u043a\u043e \u0443\u0434\u0430\u043b\u0451\u043d\u043d\u044b\u0439 \u0434\u043e\u0441\u0442\u0443\u043f)";
                        }
                    }

                    String message = reason != null
                            ? "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u043a\u043b\u0438\u0435\u043d\u0442 \u041f\u041a \u043d\u0435 \u0433\u043e\u0442\u043e\u0432 \u2014 ".concat(reason)
                            : "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0432\u044b\u044f\u0432\u0438\u043b\u0430 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u0443";

                    readiness = new GuardLine(GuardLevel.BAD, message);
                    break;
                }
                case "disabled":
                    readiness = new GuardLine(
                            GuardLevel.WARN,
                            "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u0430\u0433\u0435\u043d\u0442 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d"
                    );
                    break;
                default:
                    readiness = new GuardLine(
                            GuardLevel.NOTE,
                            report == null
                                    ? "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u043e\u0442\u0447\u0451\u0442\u0430 \u0430\u0433\u0435\u043d\u0442\u0430 \u043d\u0435\u0442"
                                    : "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430"
                    );
                    break;
            }

            // Each key carries id, name, presence colour, status line, summary, selection and
            // readiness, and the rebuild test below uses element equality of these keys.
            items.add(new DeviceCardKey(device.id, device.name, presence, status, summary, selected, readiness));
        }
        // Skipping an unchanged rebuild keeps periodic refreshes from recreating every card and
        // its listeners.
        if (force || !items.equals(panel.extraRows)) {
            panel.extraRows = items;
            ViewGroup container = panel.secondaryRows;
            container.removeAllViews();
            boolean empty = ((List) list).isEmpty();
            ViewFactory vf = panel.screen;
            DuressV3Activity ctx = panel.activity;
            // An empty device list shows one placeholder card instead of device cards.
            if (empty) {
                CornerFrameLayout emptyCard = new CornerFrameLayout(ctx, -12235952);
                emptyCard.setPadding(vf.dp(12), vf.dp(12), vf.dp(12), vf.dp(12));
                emptyCard.addView(vf.label(-5131342, "\u041f\u041a \u041f\u041e\u041a\u0410 \u041d\u0415\u0422"));
                TextView note = ViewFactory.textWithDefaults(vf,
                        "\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 Duress \u043d\u0430 \u041f\u041a \u0438 \u043e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u0443\u0439\u0442\u0435 \u0435\u0433\u043e QR.",
                        12.0f, 0, 12);
                note.setPadding(0, vf.dp(6), 0, 0);
                emptyCard.addView(note);
                container.addView(emptyCard, vf.cardLayoutParams());
            } else {
                Iterator iterator = ((Iterable) list).iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    Device entry = (Device) iterator.next();
                    int next = index + 1;
                    // index turns negative only after passing Integer.MAX_VALUE, so this branch is
                    // never taken for a real list.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    DeviceCardKey key = (DeviceCardKey) items.get(index);
                    CornerFrameLayout card = new CornerFrameLayout(ctx, -12235952);
                    card.setPadding(vf.dp(12), vf.dp(12), vf.dp(12), vf.dp(12));
                    LinearLayout header = new LinearLayout(card.getContext());
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    View dot = new View(header.getContext());
                    int dotColor = key.color;
                    // The dot uses the presence colour for both background arguments.
                    dot.setBackground(vf.background(dotColor, dotColor));

                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                            vf.dp(9), vf.dp(9));
                    dotParams.rightMargin = vf.dp(10);
                    header.addView(dot, dotParams);
                    header.addView(vf.text(entry.name, 15.0f, -855055, vf.boldTypeface), new LinearLayout.LayoutParams(0, -2, 1.0f));
                    CheckBox checkBox = new CheckBox(header.getContext());
                    checkBox.setText("\u0446\u0435\u043b\u044c");
                    checkBox.setTextColor(-5131342);
                    checkBox.setButtonTintList(ColorStateList.valueOf(-34696));
                    // The checked state is set before the listener is attached, so showing the
                    // saved selection does not fire DeviceToggleListener and write the selection
                    // again.
                    checkBox.setChecked(key.selected);
                    // The 48dp minimum size gives the checkbox a full-size touch target inside the
                    // compact header.
                    checkBox.setMinHeight(vf.dp(48));
                    checkBox.setMinWidth(vf.dp(48));
                    String name = entry.name;
                    checkBox.setContentDescription("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0442\u044c \u0441\u0438\u0433\u043d\u0430\u043b \u043d\u0430 ".concat(name));

                    checkBox.setOnCheckedChangeListener(new DeviceToggleListener(panel, entry));
                    header.addView(checkBox);
                    card.addView(header);
                    TextView presence = ViewFactory.textWithDefaults(
                            vf, key.status, 11.0f, -5131342, 8);
                    presence.setPadding(0, vf.dp(6), 0, 0);
                    card.addView(presence);
                    GuardLine readiness = key.readiness;
                    // The readiness line takes its colour from the level AppDefaults.colorFor
                    // returns for it.
                    int readyColor = AppDefaults.colorFor(readiness.level);
                    TextView readinessView = ViewFactory.textWithDefaults(
                            vf, readiness.text, 11.0f, readyColor, 8);
                    readinessView.setPadding(0, vf.dp(4), 0, 0);
                    card.addView(readinessView);
                    TextView detail = ViewFactory.textWithDefaults(
                            vf, key.details, 11.0f, -9013124, 8);
                    detail.setPadding(0, vf.dp(4), 0, vf.dp(8));
                    card.addView(detail);
                    View checkButton = vf.button(
                            "\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c", false);
                    // Both buttons use ClickHandler with the same panel and device, told apart by
                    // the last argument, 0 for readiness and 1 for inventory.
                    checkButton.setOnClickListener(new ClickHandler(panel, entry, 0));
                    View inventoryButton = vf.button(
                            "\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c", false);
                    inventoryButton.setContentDescription(
                            "\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c \u0438 \u043e\u0431\u043b\u0430\u0441\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430 ".concat(name));
                    inventoryButton.setOnClickListener(new ClickHandler(panel, entry, 1));

                    card.addView(vf.createRow(checkButton, inventoryButton));
                    container.addView(card, vf.cardLayoutParams());
                    index = next;
                }
            }
        }
    }

    /**
     * Recomputes the main page: whether the ring may arm, the target names, the server link line,
     * the protection lines with their worst level and title, and the ring and last-signal texts.
     * It needs every main-page view built, and throws if one is missing.
     */
    public final void renderStatus() {
        GuardLevel note = GuardLevel.NOTE;
        GuardLevel ok = GuardLevel.OK;
        ArmingGuard policy = AppDefaults.guard;
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        boolean armed;
        // The ring arms only when the selection is saved and the edition policy accepts enabled,
        // connected, a non-empty target set and a phone lock that is READY.
        if (store.isSelectionSaved(this)) {
            V3Config cfg = config;
            armed = policy.canArm(cfg.enabled, cfg.isConnected(), !config.targets.isEmpty(),
                    AppDefaults.lockReadiness(this, false) == LockState.READY);
        } else {
            armed = false;
        }
        ArrayList names = new ArrayList<>();
        // Target ids are mapped to names of known devices, and ids without a match are dropped.
        for (String id : (Iterable<String>) config.targets) {
            Device match = null;
            for (Iterator iterator = ((Iterable) devices).iterator(); iterator.hasNext();) {
                Device device = (Device) iterator.next();
                if (device.id.equals(id)) {
                    match = device;
                    break;
                }
            }
            String name = match != null ? match.name : null;
            if (name != null) {
                names.add(name);
            }
        }

        // When no id resolves to a name, one generic label is added per target id. Two targets
        // with an empty device list show that label twice.
        if (names.isEmpty()) {
            Collection ids = config.targets;
            names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ids, 10));

            for (Object id : ids) {
                names.add("\u041f\u041a");
            }
        }

        TextView targetsView = this.pultTargets;

        if (targetsView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pultTargets");
            throw null;
        }

        targetsView.setText(
                config.targets.isEmpty()
                        ? "\u041f\u041a \u043d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u044b"
                        : support.HashUtil.concat("\u0426\u0435\u043b\u044c: ", CollectionsKt.joinToString(names, ", ", "", "", -1, "...", null))
        );
        boolean cfgOk = config.isConnected();
        Long bestSeen = this.lastServerSeen;
        boolean bestSeenUnreachable = this.serverUnreachable;
        long nowMs = System.currentTimeMillis();
        // Wraps ClockFormatter.clock, which takes a long, so cf.c formats a millisecond timestamp
        // for the link line.
        FunctionAdapter cf = new FunctionAdapter(1, ClockFormatter.INSTANCE, ClockFormatter.class, "clock", "clock(J)Ljava/lang/String;", 3);

        Line link;

        // Order matters: no connection hides the line, unreachable with a last reply shows that
        // time, unreachable without one shows the generic down text, no reply yet shows the
        // checking text, a reply older than 30000 ms shows its time at NONE level, and a fresher
        // one is OK. A reply 45 seconds ago while reachable gives the NONE line with its time.
        if (!cfgOk) {
            link = new Line("", LinkLevel.NONE);
        } else if (bestSeenUnreachable && bestSeen != null) {
            link = new Line(
                    "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442 \u00b7 \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u043e\u0442\u0432\u0435\u0442 " + cf.invoke(bestSeen),
                    LinkLevel.DOWN
            );
        } else if (bestSeenUnreachable) {
            link = new Line(
                    "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442 \u00b7 \u043f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442",
                    LinkLevel.DOWN
            );
        } else if (bestSeen == null) {
            link = new Line(
                    "\u0421\u0435\u0440\u0432\u0435\u0440: \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442\u0441\u044f\u2026",
                    LinkLevel.NONE
            );
        } else if (nowMs - bestSeen > 30000L) {
            link = new Line(
                    "\u0421\u0435\u0440\u0432\u0435\u0440: \u043f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u043e\u0442\u0432\u0435\u0442 " + cf.invoke(bestSeen),
                    LinkLevel.NONE
            );
        } else {
            link = new Line(
                    "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0430 \u0441\u0432\u044f\u0437\u0438 \u00b7 " + cf.invoke(bestSeen),
                    LinkLevel.OK
            );
        }
        TextView linkView = this.pultLink;
        if (linkView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pultLink");
            throw null;
        }
        String linkText = link.text;
        linkView.setText(linkText);
        int ordinal = link.level.ordinal();
        // Ordinal 1 and ordinal 2 each get their own colour and every other level the default one.
        linkView.setTextColor(ordinal != 1 ? ordinal != 2 ? -5131342 : -2052032 : -6422588);
        // An empty text sets visibility GONE, so the line takes no space when disconnected.
        linkView.setVisibility(linkText.length() == 0 ? 8 : 0);

        boolean configOk = config.enabled;
        boolean selectionSaved = store.isSelectionSaved(this);
        boolean config2Ok = config.isConnected();
        Collection targets2 = config.targets;
        // Without a finished device load the list is null, which the target branch below reports
        // as unknown rather than as empty.
        Object renderedDevices = devicesReady ? devices : null;
        LockState phoneReadiness = AppDefaults.lockReadiness(this, false);
        // Seconds here, because lastSeen and the verdicts are compared in epoch seconds.
        long nowSec = System.currentTimeMillis() / 1000L;
        ArrayList items = new ArrayList<>();
        GuardLevel bad = GuardLevel.BAD;
        // The enabled line is always added first, so items is never empty when the maximum level
        // is taken below.
        items.add(configOk
                ? new GuardLine(ok, "\u0417\u0430\u0449\u0438\u0442\u0430 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430")
                : new GuardLine(bad, "\u0417\u0430\u0449\u0438\u0442\u0430 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430 \u2014 \u0441\u0438\u0433\u043d\u0430\u043b \u043d\u0435 \u0443\u0439\u0434\u0451\u0442"));
        String readinessLabel = phoneReadiness.label;
        if (!config2Ok) {
            items.add(new GuardLine(bad, "\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u043d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443"));
        }
        if (!selectionSaved) {
            items.add(new GuardLine(bad, "\u0412\u044b\u0431\u043e\u0440 \u041f\u041a \u043d\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0451\u043d \u2014 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0435\u0433\u043e \u0432 \u00ab\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u0445\u00bb"));
        }
        GuardLevel warn = GuardLevel.WARN;
        // No targets is BAD, with a different text when the loaded device list is known to be
        // empty. Targets with an unknown list are WARN, and only a loaded list gets the detailed
        // lines.
        if (targets2.isEmpty()) {
            items.add(new GuardLine(bad, renderedDevices != null && ((List) renderedDevices).isEmpty()
                    ? "\u041f\u041a \u043d\u0435 \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d\u044b"
                    : "\u041f\u041a \u0434\u043b\u044f \u0441\u0438\u0433\u043d\u0430\u043b\u0430 \u043d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u044b"));
        } else if (renderedDevices == null) {
            items.add(new GuardLine(warn, support.HashUtil.concat("\u0412\u044b\u0431\u0440\u0430\u043d\u043e \u041f\u041a: ", targets2.size(),
                    " \u00b7 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u043d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u043e, \u0441\u0435\u0440\u0432\u0435\u0440 \u043d\u0435 \u043e\u0442\u0432\u0435\u0442\u0438\u043b")));
        } else {
            ArrayList selected = new ArrayList<>();
            for (Iterator iterator = ((Iterable) renderedDevices).iterator(); iterator.hasNext();) {
                Object next = iterator.next();
                if (targets2.contains(((Device) next).id)) {
                    selected.add(next);
                }
            }
            // Targets with no matching device. For example, 3 selected ids with 2 found on the
            // server leave 1 missing and add a BAD line.
            int missing = targets2.size() - selected.size();
            items.add(new GuardLine(ok, "\u0426\u0435\u043b\u0438 \u0441\u0438\u0433\u043d\u0430\u043b\u0430: " + selected.size()
                    + " \u0438\u0437 " + ((List) renderedDevices).size() + " \u041f\u041a"));
            if (missing > 0) {
                items.add(new GuardLine(bad, support.HashUtil.concat("\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u041f\u041a \u043d\u0435\u0442 \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435: ",
                        missing,
                        " \u2014 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0432\u044b\u0431\u043e\u0440")));
            }
            ArrayList off = new ArrayList<>();
            for (Object next : selected) {
                String seen = ((Device) next).lastSeen;
                Long seenSec;
                if (seen != null) {
                    try {
                        seenSec = Instant.parse(seen).getEpochSecond();
                    } catch (Throwable th) {
                        seenSec = null;
                    }
                } else {
                    seenSec = null;
                }
                // A selected device counts as offline with no parseable lastSeen or an age of 150
                // seconds or more, the same bound as the first presence band on the cards.
                if (seenSec == null || nowSec - seenSec >= 150L) {
                    off.add(next);
                }
            }
            if (!selected.isEmpty()) {
                // If every selected device is online an OK "n of n" line is added, otherwise a
                // WARN line names the offline ones.
                items.add(off.isEmpty()
                        ? new GuardLine(ok, support.HashUtil.concat("\u041d\u0430 \u0441\u0432\u044f\u0437\u0438: ", selected.size(), " \u0438\u0437 ", selected.size()))
                        : new GuardLine(warn, support.HashUtil.concat("\u041d\u0435 \u043d\u0430 \u0441\u0432\u044f\u0437\u0438: ", ReportFormat.summarizeChecks(off),
                        " \u2014 \u043a\u043e\u043c\u0430\u043d\u0434\u0430 \u0434\u043e\u0436\u0434\u0451\u0442\u0441\u044f \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f")));
            }
            // The capacity has a floor of 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(selected, 10));
            LinkedHashMap verdicts = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (Object next : selected) {
                verdicts.put(next, ReportFormat.buildVerdict((Device) next, nowSec).state);
            }
            ArrayList failed = new ArrayList<>();
            for (Object next : selected) {
                if (Intrinsics.areEqual(verdicts.get(next), "error")) {
                    failed.add(next);
                }
            }
            // Anything neither verified nor error is unverified, so simulated, disabled and
            // unknown codes all land here.
            ArrayList unverified = new ArrayList<>();
            for (Object next : selected) {
                if (!SetsKt.setOf(new String[]{"verified", "error"}).contains(verdicts.get(next))) {
                    unverified.add(next);
                }
            }
            if (!failed.isEmpty()) {
                items.add(new GuardLine(bad, support.HashUtil.concat("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0430\u0433\u0435\u043d\u0442\u0430 \u0432\u044b\u044f\u0432\u0438\u043b\u0430 \u043f\u0440\u043e\u0431\u043b\u0435\u043c\u0443: ",
                        ReportFormat.summarizeChecks(failed))));
            }
            if (!unverified.isEmpty()) {
                items.add(new GuardLine(warn, support.HashUtil.concat("\u0413\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c \u043d\u0435 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0430: ",
                        ReportFormat.summarizeChecks(unverified))));
            }
            // The all-confirmed line appears only when something is selected and every selected
            // device verified.
            if (!selected.isEmpty() && failed.isEmpty() && unverified.isEmpty()) {
                items.add(new GuardLine(ok, support.HashUtil.concat("\u0410\u0433\u0435\u043d\u0442\u044b \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043b\u0438 \u0433\u043e\u0442\u043e\u0432\u043d\u043e\u0441\u0442\u044c: ",
                        selected.size(), " \u0438\u0437 ", selected.size())));
            }
        }
        // Phone readiness ordinal 0 gives a NOTE line, ordinal 4 an OK line, and any other ordinal
        // a WARN line carrying the readiness label.
        int readinessOrdinal = phoneReadiness.ordinal();
        items.add(readinessOrdinal != 0
                ? readinessOrdinal != 4
                ? new GuardLine(warn,
                "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043d\u0435 \u0433\u043e\u0442\u043e\u0432\u0430: "
                        .concat(readinessLabel))
                : new GuardLine(ok,
                "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043f\u043e\u0441\u043b\u0435 \u0441\u0438\u0433\u043d\u0430\u043b\u0430 \u0433\u043e\u0442\u043e\u0432\u0430")
                : new GuardLine(note,
                "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430 \u043f\u043e\u0441\u043b\u0435 \u0441\u0438\u0433\u043d\u0430\u043b\u0430 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430"));
        Iterator levels = items.iterator();
        // Never true, because the enabled line was always added; the check only guards the manual
        // maximum below.
        if (!levels.hasNext()) {
            throw new NoSuchElementException();
        }
        // The worst level is the one with the highest enum ordinal, found by compareTo over all
        // lines.
        GuardLevel maxLevel = ((GuardLine) levels.next()).level;
        while (levels.hasNext()) {
            GuardLevel nextLevel = ((GuardLine) levels.next()).level;
            if (maxLevel.compareTo(nextLevel) < 0) {
                maxLevel = nextLevel;
            }
        }
        // The title is picked from the maximum's ordinal: 2 and 3 each have their own title, and
        // any other value gets the third.
        int levelOrdinal = maxLevel.ordinal();
        String title = levelOrdinal != 2
                ? levelOrdinal != 3 ? "\u0412\u0421\u0401 \u0413\u041e\u0422\u041e\u0412\u041e"
                : "\u0417\u0410\u0429\u0418\u0422\u0410 \u041d\u0415 \u0420\u0410\u0411\u041e\u0422\u0410\u0415\u0422"
                : "\u0415\u0421\u0422\u042c \u0417\u0410\u041c\u0415\u0427\u0410\u041d\u0418\u042f";
        // A worst level of NOTE is shown as OK, while the title was already chosen from the
        // unpromoted level.
        GuardState state = new GuardState(maxLevel == note ? ok : maxLevel, title, items);
        TextView titleView = this.guardTitle;
        if (titleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("guardTitle");
            throw null;
        }
        titleView.setText(state.title);
        titleView.setTextColor(AppDefaults.colorFor(state.level));
        LinearLayout linesView = this.guardLines;
        if (linesView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("guardLines");
            throw null;
        }
        // Lines are recreated on every call, and OK lines use the neutral grey instead of their
        // level colour.
        linesView.removeAllViews();
        ArrayList lines = state.lines;
        int size = lines.size();
        for (int index = 0; index < size; index++) {
            GuardLine line = (GuardLine) lines.get(index);
            LinearLayout linearLayout = this.guardLines;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("guardLines");
                throw null;
            }
            ViewFactory ui = this.ui;
            if (ui == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            GuardLevel level = line.level;
            TextView lineView = ViewFactory.textWithDefaults(ui, support.HashUtil.concat("\u2022 ", line.text), 12.0f,
                    level == ok ? -5131342 : AppDefaults.colorFor(level), 8);
            ViewFactory ui2 = this.ui;
            if (ui2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            lineView.setPadding(0, ui2.dp(3), 0, 0);
            linearLayout.addView(lineView);
        }
        ProgressRingView ring = this.ring;
        if (ring == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ring");
            throw null;
        }
        ring.setArmed(armed);
        ring.setTitle(armed ? "\u0423\u0414\u0415\u0420\u0416\u0418\u0412\u0410\u0422\u042c" : "\u0412\u042b\u041a\u041b\u042e\u0427\u0415\u041d\u041e");
        // Integer division of holdMillis, so 3000 ms shows 3 and 3500 ms also shows 3.
        ring.setSubtitle(armed ? config.holdMillis / 1000L + " \u0441\u0435\u043a." : "");
        TextView lastLineView = this.lastLine;
        if (lastLineView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lastLine");
            throw null;
        }
        lastLineView.setText(AppDefaults.lastSignalText(this));
    }

    /**
     * Copies the config into the settings controls and writes the connection status. It returns
     * early until the settings page exists, since serverField is null before then.
     */
    public final void loadSettings() {
        EditText editText = this.serverField;
        if (editText == null) {
            return;
        }
        editText.setText(config.server);
        Spinner spinner = this.triggerSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("triggerSpinner");
            throw null;
        }
        int indexOf = this.triggerOptions.indexOf(config.trigger);
        // A trigger not found in triggerOptions selects position 0.
        spinner.setSelection(indexOf < 0 ? 0 : indexOf);
        Spinner spinner2 = this.durationSpinner;
        if (spinner2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("durationSpinner");
            throw null;
        }
        // The duration position is seconds minus one kept within 0..4: 3000 ms gives 2,
        // the inverse of saveSettings' (position + 1) * 1000.
        spinner2.setSelection(RangesKt.coerceIn((int) (config.holdMillis / 1000L - 1L), 0, 4));
        Switch toggleSwitch = this.watchSwitch;
        if (toggleSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("watchSwitch");
            throw null;
        }
        toggleSwitch.setChecked(config.watch);
        Switch toggleSwitch2 = this.enabledSwitch;
        if (toggleSwitch2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
            throw null;
        }
        toggleSwitch2.setChecked(config.enabled);
        // "Disconnected" here is a blank token alone, not config.isConnected.
        boolean disconnected = StringsKt.isBlank(config.token);
        TextView textView = this.accountStatus;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountStatus");
            throw null;
        }
        String status;
        // An ongoing connection wins over the token state; a token with fallback enabled gets its
        // own text, and only the no-token case calls initGuard.
        if (connecting) {
            status = "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443\u2026";
        } else if (!disconnected && config.signing) {
            status = "\u25cf \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e \u00b7 \u0437\u0430\u043f\u0430\u0441\u043d\u044b\u0435 \u043f\u0443\u0442\u0438 \u0434\u043e\u0441\u0442\u0430\u0432\u043a\u0438 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u044b";
        } else if (!disconnected) {
            status = "\u25cf \u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443";
        } else {
            AppDefaults.initGuard();
            status = "\u25cb \u041d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e";
        }
        textView.setText(status);
        TextView textView2 = this.accountStatus;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accountStatus");
            throw null;
        }
        // The colour follows the token only, so it can show connected while the text still says
        // connecting.
        textView2.setTextColor(!disconnected ? -6422588 : -5131342);
        refreshPhoneStatus();
    }

    /**
     * Reads the stored config and builds all three pages, the tab bar and their listeners, then
     * opens the main page, or the devices page with a connection attempt when there is no token.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which blocks screenshots and hides the
        // screen's contents in the recent-apps view.
        getWindow().setFlags(8192, 8192);
        this.ui = new ViewFactory(this);
        // Loaded before the views are built, since the first showPage renders from it.
        this.config = NetwatchArmStore.INSTANCE.currentConfig(this);
        GateState.scheduleUpdateJob(this);
        SharedPreferences prefs = getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE);
        boolean showNotice = false;
        // The flag is written on first launch whatever the update setting, so the toast can appear
        // at most once. A first launch with auto-update off means no toast later even if it is
        // turned on.
        if (!prefs.getBoolean("auto_noticed", false)) {
            prefs.edit().putBoolean("auto_noticed", true).apply();
            showNotice = GateState.isAutoUpdateEnabled(this);
        }
        if (showNotice) {
            Toast.makeText(this, "\u0410\u0432\u0442\u043e\u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u043e",
                    1).show();
        }

        ViewFactory ui4 = this.ui;
        if (ui4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }

        LinearLayout root = ui4.column();
        root.setBackgroundColor(-14407894);

        AppDefaults.initGuard();
        root.addView(ui4.header());

        FrameLayout frame = new FrameLayout(this);
        ArrayList pages = this.pages;

        // The main page stacks the target and link card, the protection card, the ring card and
        // the last-signal line.
        LinearLayout screen1 = ui4.column();

        screen1.setPadding(ui4.dp(16), ui4.dp(4), ui4.dp(16), ui4.dp(12));

        CornerFrameLayout block1 = new CornerFrameLayout(this);
        block1.setPadding(ui4.dp(12), ui4.dp(12), ui4.dp(12), ui4.dp(12));

        block1.addView(ui4.label(-34696, "\u0421\u0418\u0413\u041d\u0410\u041b"));

        TextView targets = ui4.text("", 15f, -855055, ui4.boldTypeface);
        this.pultTargets = targets;
        targets.setPadding(0, ui4.dp(8), 0, 0);
        block1.addView(targets);

        TextView link = ViewFactory.textWithDefaults(ui4, "", 11f, -5131342, 8);
        this.pultLink = link;
        link.setPadding(0, ui4.dp(4), 0, 0);
        block1.addView(link);

        screen1.addView(block1, this.cardParams());

        CornerFrameLayout block2 = new CornerFrameLayout(this, -12235952);
        block2.setPadding(ui4.dp(12), ui4.dp(12), ui4.dp(12), ui4.dp(12));

        block2.addView(ui4.label(-34696, "\u0417\u0410\u0429\u0418\u0422\u0410"));

        TextView guardTitle = ui4.text("", 15f, -855055, ui4.boldTypeface);
        this.guardTitle = guardTitle;
        guardTitle.setPadding(0, ui4.dp(8), 0, ui4.dp(2));
        block2.addView(guardTitle);

        LinearLayout guardLines = ui4.column();
        this.guardLines = guardLines;
        block2.addView(guardLines);

        screen1.addView(block2, this.cardParams());

        CornerFrameLayout block3 = new CornerFrameLayout(this, -12235952);
        block3.setPadding(ui4.dp(12), ui4.dp(12), ui4.dp(12), ui4.dp(12));
        block3.setGravity(Gravity.CENTER_HORIZONTAL);

        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(ui4.boldTypeface);
        // Text sizes use scaledDensity so the ring text follows the user's font scale like sp
        // units.
        titlePaint.setTextSize(15f * ui4.context.getResources().getDisplayMetrics().scaledDensity);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLetterSpacing(0.12f);

        Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setTypeface(ui4.regularTypeface);
        secondaryPaint.setTextSize(ui4.context.getResources().getDisplayMetrics().scaledDensity * 12f);
        secondaryPaint.setColor(-5131342);
        secondaryPaint.setTextAlign(Paint.Align.CENTER);

        ProgressRingView ring = new ProgressRingView(this, titlePaint, secondaryPaint);
        // The touch listener gets the ring and the activity, so press-and-hold on the ring drives
        // arming.
        ring.setOnTouchListener(new ArmTouchListener(ring, this));
        this.ring = ring;

        LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(-1, -2);
        ringParams.topMargin = ui4.dp(12);

        block3.addView(ring, ringParams);

        screen1.addView(block3, this.cardParams());

        TextView last = ViewFactory.textWithDefaults(ui4, "", 12f, -5131342, 8);
        this.lastLine = last;
        last.setPadding(ui4.dp(6), ui4.dp(12), ui4.dp(6), ui4.dp(4));
        screen1.addView(last);

        // fillViewport lets short pages stretch to the full height while long ones still scroll.
        ScrollView scroll1 = new ScrollView(this);
        scroll1.setFillViewport(true);
        scroll1.addView(screen1);
        pages.add(scroll1);

        LinearLayout screen2 = ui4.column();

        screen2.setPadding(ui4.dp(16), ui4.dp(4), ui4.dp(16), ui4.dp(12));

        CornerFrameLayout card2 = new CornerFrameLayout(this);
        card2.setPadding(ui4.dp(12), ui4.dp(12), ui4.dp(12), ui4.dp(12));

        card2.addView(ui4.label(-34696, "\u041f\u0420\u0418\u0412\u042f\u0417\u041a\u0410"));

        TextView title2 = ui4.text("\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430", 20f, -855055, ui4.boldTypeface);
        title2.setPadding(0, ui4.dp(8), 0, ui4.dp(2));
        card2.addView(title2);

        View bindButton = ui4.button("\u041f\u0440\u0438\u0432\u044f\u0437\u0430\u0442\u044c \u041f\u041a", true);
        bindButton.setContentDescription("\u041f\u0440\u0438\u0432\u044f\u0437\u0430\u0442\u044c \u041f\u041a \u2014 \u0441\u043a\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c QR");
        bindButton.setOnClickListener(new DuressV3ClickListener(this, 0));

        View eventsButton = ui4.button("\u0421\u043e\u0431\u044b\u0442\u0438\u044f", false);
        eventsButton.setContentDescription("\u0421\u043e\u0431\u044b\u0442\u0438\u044f \u0438 \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438");
        eventsButton.setOnClickListener(new DuressV3ClickListener(this, 1));

        LinearLayout buttons = ui4.createRow(bindButton, eventsButton);

        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, -2);
        buttonsParams.topMargin = ui4.dp(8);

        card2.addView(buttons, buttonsParams);

        TextView note = ViewFactory.textWithDefaults(ui4, "", 11f, -5131342, 8);
        this.deviceNote = note;
        note.setPadding(0, ui4.dp(10), 0, 0);
        card2.addView(note);

        screen2.addView(card2, this.cardParams());

        // The controller gets the activity, the factory, the shared handler, adapters naming
        // resolveUnbind and toggleTarget, two section builders and a startup step; its two row
        // containers are placed on the devices page below.
        CountdownController controller = new CountdownController(
                this,
                ui4,
                handler,
                new FunctionAdapter(2, this, DuressV3Activity.class, "resolveUnbind", "resolveUnbind(Ljava/lang/String;Z)V", 0),
                new FunctionAdapter(2, this, DuressV3Activity.class, "toggleTarget", "toggleTarget(Ljava/lang/String;Z)V", 1),
                new SectionBuilder(this, 1),
                new SectionBuilder(this, 2),
                new StartupStepTask(this, 0)
        );

        this.panel = controller;

        screen2.addView(controller.primaryRows);
        screen2.addView(controller.secondaryRows);

        ScrollView scroll2 = new ScrollView(this);
        scroll2.setFillViewport(true);
        scroll2.addView(screen2);
        pages.add(scroll2);

        LinearLayout screen3 = ui4.column();

        screen3.setPadding(ui4.dp(16), ui4.dp(4), ui4.dp(16), ui4.dp(12));

        // The settings page is five cards built by SectionBuilder ids 6, 7 and 8, plus 9 and 0
        // wrapped in DeferredBinder, the last with an explanatory note.
        screen3.addView(createCard(
                this,
                "\u041a\u0410\u041a \u041f\u041e\u0414\u0410\u0422\u042c \u0421\u0418\u0413\u041d\u0410\u041b",
                new SectionBuilder(this, 6)
        ), this.cardParams());

        screen3.addView(createCard(
                this,
                "\u0427\u0422\u041e \u0421\u0414\u0415\u041b\u0410\u0422\u042c \u041d\u0410 \u0422\u0415\u041b\u0415\u0424\u041e\u041d\u0415",
                new SectionBuilder(this, 7)
        ), this.cardParams());

        screen3.addView(createCard(
                this,
                "\u0414\u041e\u0421\u0422\u0423\u041f \u0418 \u041e\u0411\u041d\u041e\u0412\u041b\u0415\u041d\u0418\u042f",
                new SectionBuilder(this, 8)
        ), this.cardParams());

        SectionBuilder serverSection = new SectionBuilder(this, 9);
        screen3.addView(createCard(
                this,
                "\u041f\u041e\u0414\u041a\u041b\u042e\u0427\u0415\u041d\u0418\u0415 \u041a \u0421\u0415\u0420\u0412\u0415\u0420\u0423",
                new DeferredBinder("", this, serverSection, 0)
        ), this.cardParams());

        SectionBuilder resetSection = new SectionBuilder(this, 0);
        screen3.addView(createCard(
                this,
                "\u0412\u041e\u0421\u0421\u0422\u0410\u041d\u041e\u0412\u041b\u0415\u041d\u0418\u0415 \u0418 \u0421\u0411\u0420\u041e\u0421",
                new DeferredBinder(
                        "\u041d\u043e\u0432\u044b\u0439 \u0432\u0445\u043e\u0434 \u0441\u0442\u0438\u0440\u0430\u0435\u0442 \u043f\u0440\u0438\u0432\u044f\u0437\u043a\u0438 \u0438 \u043f\u0430\u0440\u043e\u043b\u0438 Duress.",
                        this,
                        resetSection,
                        0
                )
        ), this.cardParams());

        ScrollView scroll3 = new ScrollView(this);
        scroll3.setFillViewport(true);
        scroll3.addView(screen3);
        pages.add(scroll3);

        // All pages share one FrameLayout at full size, and showPage decides which one is visible.
        int pageCount = pages.size();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            View page = (View) pages.get(pageIndex);
            frame.addView(page, new FrameLayout.LayoutParams(-1, -1));
        }
        // Height 0 with weight 1 makes the frame fill the space between the header and the tab
        // bar.
        root.addView(frame, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(-14012621);
        String[] tabLabels = new String[]{"\u0413\u041b\u0410\u0412\u041d\u0410\u042f",
                "\u0423\u0421\u0422\u0420\u041e\u0419\u0421\u0422\u0412\u0410",
                "\u041d\u0410\u0421\u0422\u0420\u041e\u0419\u041a\u0418"};

        // Each tab's index goes to its icon and its click listener, matching the page order in
        // pages.
        int index = 0;
        for (String label : tabLabels) {
            int next = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TextView tab = ui4.label(-5131342, label);
            tab.setFocusable(true);
            tab.setClickable(true);
            tab.setGravity(Gravity.CENTER);
            tab.setMinHeight(ui4.dp(64));
            tab.setCompoundDrawablePadding(ui4.dp(4));
            tab.setPadding(0, ui4.dp(9), 0, ui4.dp(7));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, new SelectableIconDrawable(index, ui4.dp(24)), null, null);
            tab.setOnClickListener(new ActivityClickListener(this, index));
            this.tabs.add(tab);
            bar.addView(tab, new LinearLayout.LayoutParams(0, -2, 1f));
            index = next;
        }
        root.addView(bar);
        if (this.ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        ViewFactory.applyInsetPadding(root);
        setContentView(root);
        // With no token the devices page opens first, so loadDevices writes the disconnected note,
        // and ensureConnected then overwrites it with the connecting text, using flags 2 so the
        // result is reported without forcing a reconnect.
        if (StringsKt.isBlank(config.token)) {
            showPage(1);
            ensureConnected(this, new StartupStepTask(this, 4), 2);
            return;
        }
        showPage(0);
    }

    @Override
    public final void onDestroy() {
        // Clears every pending callback, including the hold and refresher, so nothing runs against
        // a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        // shutdown lets queued tasks finish but refuses new ones, so an execute after this throws
        // RejectedExecutionException.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Stops an in-progress hold, the periodic refresher and the panel's polling, and resets
        // the panel's pending value, so nothing keeps running while paused.
        cancelHold();
        this.handler.removeCallbacks(this.refresher);
        CountdownController p = this.panel;
        if (p != null) {
            p.handler.removeCallbacks(p.toggleListener);
            p.state = CollectionsKt.emptyList();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The config is reloaded so changes saved while the activity was in the background show
        // up.
        this.config = NetwatchArmStore.INSTANCE.currentConfig(this);
        if (this.page == 2) {
            refreshPhoneStatus();
        }
        // Posting instead of running directly starts the refresh after onResume has returned.
        this.handler.post(this.refresher);
    }

    /**
     * Validates the settings form and saves it through the store. A server change is refused while
     * any PC is armed, a non-HTTPS address is refused, and a store failure reloads the stored
     * config back into the form.
     */
    public final void saveSettings() {
        NetwatchArmStore store = NetwatchArmStore.INSTANCE;
        this.config = store.currentConfig(this);
        boolean anyArmed = NetwatchArmStore.isAnyArmed(this);
        if (!anyArmed) {
            // Armed state counts if either the flag check or the loaded armed-source list says so.
            anyArmed = !NetwatchArmStore.loadArmedSources(this, store.currentConfig(this)).isEmpty();
        }
        String current = this.config.server;
        EditText editText = this.serverField;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverField");
            throw null;
        }
        String proposed = editText.getText().toString();
        // While a PC is armed the server address must not change.
        if (anyArmed && !Intrinsics.areEqual(StringsKt.trimEnd(StringsKt.trim(current).toString(), '/'), StringsKt.trimEnd(StringsKt.trim(proposed).toString(), '/'))) {
            showInfo("\u0421\u043c\u0435\u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430",
                    "\u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u043e\u0442\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0440\u0435\u0436\u0438\u043c \u00ab\u043d\u0435\u0442 \u0441\u0435\u0442\u0438\u00bb \u043d\u0430 \u041f\u041a \u0438 \u0434\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u043a\u0432\u0438\u0442\u0430\u043d\u0446\u0438\u0438.");
            return;
        }
        V3Config pending = this.config;
        EditText editText2 = this.serverField;
        if (editText2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("serverField");
            throw null;
        }
        V3Config updated = pending.withServer(editText2.getText().toString());
        Spinner spinner = this.triggerSpinner;
        if (spinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("triggerSpinner");
            throw null;
        }
        // The spinner position is kept within 0..3 before indexing the four-entry trigger
        // list.
        int triggerPos = RangesKt.coerceIn(spinner.getSelectedItemPosition(), 0, 3);
        String trigger = (String) triggerOptions.get(triggerPos);
        Spinner spinner2 = this.durationSpinner;
        if (spinner2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("durationSpinner");
            throw null;
        }
        // Position 0 maps to 1000 ms, position 4 to 5000 ms.
        long holdMillis = (spinner2.getSelectedItemPosition() + 1) * 1000L;
        Switch toggleSwitch = this.watchSwitch;
        if (toggleSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("watchSwitch");
            throw null;
        }
        boolean actionOnExit = toggleSwitch.isChecked();
        Switch toggleSwitch2 = this.enabledSwitch;
        if (toggleSwitch2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
            throw null;
        }
        // The copy takes the trigger, hold time, watch and enabled flags from the form; the final
        // mask argument selects which arguments are used.
        V3Config newConfig = V3Config.copy(updated, null, null, null, trigger, holdMillis, actionOnExit, toggleSwitch2.isChecked(), false, null, null, null, false, 3975);
        String urlInput = newConfig.server;
        if (StringsKt.isBlank(urlInput)) {
            AppDefaults.initGuard();
        }
        if (!StringsKt.startsWith(urlInput, "https://", false)) {
            showInfo("\u0410\u0434\u0440\u0435\u0441", "\u041d\u0443\u0436\u0435\u043d HTTPS-\u0430\u0434\u0440\u0435\u0441.");
            return;
        }
        try {
            V3Config old = this.config;
            EditText editText3 = this.serverField;
            if (editText3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("serverField");
                throw null;
            }
            // bindAddress runs first and its result is assigned before updateConfig applies the
            // form values through StateMapper. If updateConfig throws, the catch reloads the
            // stored config rather than keeping that intermediate one.
            this.config = store.updateConfig(this, this.config = store.bindAddress(this, old, editText3.getText().toString()), new StateMapper(newConfig, 1));
            showInfo("\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043f\u0440\u0438\u043c\u0435\u043d\u0435\u043d\u044b.");
        } catch (Exception ignored) {
            this.config = store.currentConfig(this);
            // The form is refilled from the stored config so it does not keep values that were
            // never saved.
            loadSettings();
            showInfo("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043d\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b",
                    "\u0421\u0438\u0433\u043d\u0430\u043b\u044b \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u044b. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0432\u044b\u0431\u043e\u0440 \u041f\u041a \u0432 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430\u0445 \u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a.");
        }
    }

    /**
     * Shows one page and styles the tabs, then reloads the config and runs that page's refresh. An
     * index outside 0 to 2 hides every page and refreshes nothing.
     */
    public final void showPage(int index) {
        this.page = index;
        ArrayList pages = this.pages;
        int size = pages.size();
        for (int pageIndex = 0; pageIndex < size; pageIndex++) {
            ((View) pages.get(pageIndex)).setVisibility(pageIndex == index ? 0 : 8);
        }
        ArrayList tabs = this.tabs;
        int size2 = tabs.size();
        for (int tabIndex = 0; tabIndex < size2; tabIndex++) {
            TextView textView = (TextView) tabs.get(tabIndex);
            boolean selected = tabIndex == index;
            textView.setTextColor(selected ? -34696 : -5131342);
            textView.setSelected(selected);
            ViewFactory ui = this.ui;
            if (ui == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ui");
                throw null;
            }
            textView.setBackground(ui.background(selected ? -13420484 : -14012621, selected ? -12235952 : -14012621));
        }
        // The config is reloaded before the page-specific refresh so each page renders the stored
        // state.
        this.config = NetwatchArmStore.INSTANCE.currentConfig(this);
        if (index == 0) {
            renderStatus();
        }
        if (index == 1) {
            loadDevices();
        }
        if (index == 2) {
            loadSettings();
        }
    }

    /**
     * Builds a 48dp-tall spinner over the given options with full-width layout, a top margin and
     * an item listener of type NoOpItemSelectedListener.
     */
    public final Spinner createSpinner(List options) {
        Spinner spinner = new Spinner(this);
        ViewFactory ui = this.ui;
        if (ui == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        spinner.setMinimumHeight(ui.dp(48));
        ViewFactory ui2 = this.ui;
        if (ui2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        spinner.setBackground(ui2.background(-14407894, -12235952));
        spinner.setAdapter(new DuressV3SpinnerAdapter(this, options));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        ViewFactory ui3 = this.ui;
        if (ui3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ui");
            throw null;
        }
        params.topMargin = ui3.dp(6);
        spinner.setLayoutParams(params);
        spinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
        return spinner;
    }
}
