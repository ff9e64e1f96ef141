/*
 * Performs one job chosen by an integer selector, with its inputs carried in three untyped slots
 * plus a server configuration. The network jobs (device check, enrollment confirmation,
 * mount-secret load and netwatch disabling) end by posting a follow-up Runnable to a handler or to
 * an activity's UI thread, which receives the results. The device-refresh job instead works on the
 * main screen's views directly, rebuilding the pending-unbind cards and then handing off to
 * Bootstrap.startSync. In the check job, each early exit clears Bootstrap.busy, so the flag is
 * released even when nothing is posted.
 */
package com.selsavex.duress.v3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.background.BackgroundTask;
import forms.SetupFormViews;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import android.view.Gravity;

/**
 * Runs one of several jobs selected by {@code kind}: 0 checks device targets,
 * 1 applies a device refresh to the main screen, 2 confirms an enrollment,
 * 3 loads a mount secret, anything else disables netwatch on a device.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the job in run(). The first constructor fixes it at 1, the second takes it from the
     * caller, and any value other than 0 to 3 selects netwatch disabling.
     */
    public final int kind;
    /**
     * Its meaning depends on kind: a Context for 0, the activity for 1, an EnrollTarget for 2, a
     * volume id for 3, and a device id otherwise.
     */
    public final Object arg0;
    /**
     * The server and token to act on. Only kind 0 accepts null, and then falls back to the stored
     * current configuration.
     */
    public final V3Config target;
    /**
     * Kind 0: a device list already fetched, or null to fetch one. Kind 1: the refreshed devices,
     * with null meaning the fetch failed. Kind 2: the PC name. Kind 3: the MountActivity.
     * Otherwise: the NetwatchSetupActivity.
     */
    public final Object arg1;
    /**
     * Kind 0: the callback handed on to SaveCheckTask. Kind 1: the pending unbind requests. Kind
     * 2: the activity that shows the result. Kind 3: the TextView passed to MountTask. Otherwise:
     * the SetupFormViews.
     */
    public final Object arg2;

    public ActionTask(DuressV3Activity activity, V3Config target, ArrayList<Device> devices, List<UnbindV3> unbinds) {
        this.kind = 1;
        this.arg0 = activity;
        this.target = target;
        this.arg1 = devices;
        this.arg2 = unbinds;
    }

    /**
     * The slots are cast in run() according to kind, so a mismatched argument throws
     * ClassCastException there rather than here.
     */
    public ActionTask(V3Config target, Object arg0, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        // Any throwable, checked ones included, leaves run() unchanged through rethrow.
        try {
        switch (kind) {
            case 0:
                Function1 callback = (Function1) arg2;
                Context context = (Context) arg0;
                try {
                    V3Config targetConfig = target;
                    if (targetConfig == null) {
                        NetwatchArmStore configStore = NetwatchArmStore.INSTANCE;
                        Intrinsics.checkNotNull(context);
                        targetConfig = configStore.currentConfig(context);
                    }
                    // With no connection configured there is nothing to check, so busy is released
                    // before leaving.
                    if (!targetConfig.isConnected()) {
                        Bootstrap.busy.set(false);
                        return;
                    }
                    // Per-target state is kept in this preference file, keyed by a digest of the
                    // config, so each server and token pair has its own handled set and check
                    // times.
                    SharedPreferences runtime = context.getSharedPreferences("duress_admin_server_targets", Context.MODE_PRIVATE);
                    String digest = Bootstrap.configDigest(targetConfig);
                    Set<String> throttleSet = runtime.getStringSet("handled_" + digest, SetsKt.emptySet());
                    Intrinsics.checkNotNull(throttleSet);
                    // Copied so that this run works from a fixed snapshot of the handled ids.
                    Set<String> throttledIds = CollectionsKt.toSet(throttleSet);
                    DuressApiClient api = new DuressApiClient(targetConfig.server, targetConfig.token);
                    ArrayList<Device> devices = (ArrayList<Device>) arg1;
                    // A caller may pass a list it has already fetched. Otherwise one request is
                    // made, and a failed fetch ends the job with busy cleared.
                    if (devices == null) {
                        devices = api.getDevices();
                        if (devices == null) {
                            Bootstrap.busy.set(false);
                            return;
                        }
                    }
                    // details maps a device id to the info fetched in this run; touched records
                    // the same ids in the same order for SaveCheckTask.
                    LinkedHashMap<String, DeviceInfo> details = new LinkedHashMap<>();
                    Set<String> touched = new LinkedHashSet<>();
                    // One timestamp serves every freshness test and is passed on, so the check
                    // times saved later match the decisions made here.
                    long now = System.currentTimeMillis();
                    loop:
                    for (Device device : devices) {
                        // Skip devices already handled, devices with no saved scope, and
                        // devices with no apps.
                        if (throttledIds.contains(device.id) || device.scopeCount <= 0 || device.apps.isEmpty()) continue;
                        for (String provider : device.apps) {
                            // Only the first google_drive or veracrypt app counts. After it, the
                            // labeled continue moves to the next device, so each device is fetched
                            // at most once.
                            if (SetsKt.setOf(new String[]{"google_drive", "veracrypt"}).contains(provider)) {
                                long last = runtime.getLong("checked_" + digest + "_" + device.id, 0L);
                                long age = now - last;
                                // Devices checked within the last five minutes are skipped.
                                boolean fresh = 0 <= age && age < 300001;
                                // Example: last = 1,000,000 and now = 1,200,000 give age 200,000,
                                // which is fresh, so the device is skipped. now = 1,400,000 gives
                                // 400,000, so the device is fetched. A last time in the future
                                // gives a negative age, which is not fresh.
                                if (fresh) continue loop;
                                DeviceInfo info = api.getDevice(device.id);
                                // A failed fetch leaves the device out of both details and
                                // touched.
                                if (info != null) {
                                    details.put(device.id, info);
                                    touched.add(device.id);
                                }
                                continue loop;
                            }
                        }
                    }
                    // Stale ids come from the full device list plus the fetched details. They go
                    // to SaveCheckTask, posted on the main handler, together with the snapshot and
                    // the timestamp.
                    Set<String> stale = MountPlanner.collectStaleIds(devices, details);
                    Bootstrap.mainHandler.post(new SaveCheckTask(
                        context, targetConfig, stale, throttledIds, runtime, digest, touched, callback, now));
                    return;
                } catch (Exception exception) {
                    Bootstrap.busy.set(false);
                    return;
                }
            case 1:
                DuressV3Activity activity = (DuressV3Activity) arg0;
                // A refresh may arrive after the activity is gone, and its views are then left
                // alone.
                if (activity.isDestroyed()) return;
                // Reloaded from the store so that the comparison below sees the latest saved
                // settings.
                activity.config = NetwatchArmStore.INSTANCE.currentConfig(activity);
                // A result for a server or token that is no longer current is dropped, so a late
                // refresh cannot overwrite the state of a new connection.
                if (!Intrinsics.areEqual(activity.config.server, target.server) || !Intrinsics.areEqual(activity.config.token, target.token)) return;
                ArrayList<Device> refreshedDevices = (ArrayList<Device>) arg1;
                // The two flags are always opposites. The last-seen time advances only on a
                // successful fetch.
                activity.serverUnreachable = refreshedDevices == null;
                activity.devicesReady = refreshedDevices != null;
                if (refreshedDevices != null) {
                    activity.lastServerSeen = System.currentTimeMillis();
                }
                if (refreshedDevices != null) {
                    activity.devices = refreshedDevices;
                    TextView label = activity.deviceNote;
                    // deviceNote and panel are late-initialised, so reaching this point before
                    // they exist throws.
                    if (label == null) { Intrinsics.throwUninitializedPropertyAccessException("deviceNote"); throw null; }
                    label.setText("Обновлено " + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
                    activity.setRefreshing(false);
                    CountdownController panel = activity.panel;
                    if (panel == null) { Intrinsics.throwUninitializedPropertyAccessException("panel"); throw null; }
                    @SuppressWarnings("unchecked")
                    List<UnbindV3> unbinds = (List<UnbindV3>) arg2;
                    // The ids of the pending unbinds, in order. They are compared with panel.state
                    // to decide whether the existing cards can be kept.
                    ArrayList<String> unbindIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(unbinds, 10));
                    for (UnbindV3 unbind : unbinds) {
                        unbindIds.add(unbind.unbindId);
                    }
                    boolean sameIds = unbindIds.equals(panel.state);
                    ArrayList rows = panel.countdowns;
                    // The cards are kept only when the ids match in the same order and the row
                    // count agrees. Any difference rebuilds them all.
                    if (sameIds && rows.size() == unbinds.size()) {
                        // Same requests as shown: only refresh the countdowns.
                        panel.updateCountdowns();
                    } else {
                        panel.state = unbindIds;
                        Handler handler = panel.handler;
                        Runnable ticker = panel.toggleListener;
                        // The scheduled tick is cancelled before the rows are cleared. It is
                        // rescheduled below only if needed.
                        handler.removeCallbacks(ticker);
                        rows.clear();
                        ViewGroup container = panel.primaryRows;
                        container.removeAllViews();
                        for (UnbindV3 unbind : unbinds) {
                            // One card per unbind: a heading, a details text with the countdown to
                            // its right, and a row with the allow and deny buttons.
                            CornerFrameLayout card = new CornerFrameLayout(panel.activity, -34696);
                            ViewFactory ui = panel.screen;
                            card.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
                            card.addView(ui.label(-34696, "ПОПЫТКА ОТВЯЗКИ / УДАЛЕНИЯ"));
                            TextView details = ViewFactory.textWithDefaults(ui, "", 13.0F, -855055, 8);
                            Button allow = ui.button("Разрешить отвязку", false);
                            // The last argument is 0 for the allow button and 1 for the deny
                            // button.
                            allow.setOnClickListener(new BooleanClickListener(panel, unbind, 0));
                            Button deny = ui.button("Запретить (Duress)", true);
                            deny.setOnClickListener(new BooleanClickListener(panel, unbind, 1));
                            TextView countdown = ui.text("", 26.0F, -34696, ui.boldTypeface);
                            countdown.setGravity(Gravity.END);
                            countdown.setMinWidth(ui.dp(64));
                            countdown.setContentDescription("Осталось секунд");
                            LinearLayout line = new LinearLayout(card.getContext());
                            line.setGravity(Gravity.CENTER_VERTICAL);
                            line.setPadding(0, ui.dp(6), 0, ui.dp(8));
                            // Width 0 with weight 1 lets the details text take the space left
                            // after the countdown.
                            line.addView(details, new LinearLayout.LayoutParams(0, -2, 1.0F));
                            line.addView(countdown);
                            card.addView(line);
                            card.addView(ui.createRow(allow, deny));
                            List buttons = ArraysKt.asList(new Button[]{allow, deny});
                            // Each row records its unbind with its views and both buttons, in the
                            // same order as the cards.
                            rows.add(new CountdownRow(unbind, details, countdown, buttons));
                            container.addView(card, ui.cardLayoutParams());
                        }
                        // The ticker is only rescheduled when updateCountdowns() returns true.
                        if (panel.updateCountdowns()) {
                            handler.postDelayed(ticker, 1000L);
                        }
                    }
                    // The status page is redrawn only when page is 0.
                    if (activity.page == 0) activity.renderStatus();
                    // Sync then continues with the same refreshed device list.
                    Bootstrap.startSync(activity, target, refreshedDevices, new SectionBuilder(activity, 3));
                    return;
                }
                // Unreachable path: the cards and the device list stay as they were. Only the
                // note, the refresh indicator and the status page change.
                TextView label = activity.deviceNote;
                if (label == null) { Intrinsics.throwUninitializedPropertyAccessException("deviceNote"); throw null; }
                label.setText("Нет связи с сервером. Проверьте интернет");
                activity.setRefreshing(false);
                if (activity.page == 0) activity.renderStatus();
                return;
            case 2:
                DuressApiClient apiClient = new DuressApiClient(target.server, target.token);
                EnrollTarget enrollment = (EnrollTarget) arg0;
                String name = (String) arg1;
                // The confirmation body carries the enroll id and pin from the target, plus the
                // chosen PC name.
                String payload = new JSONObject().put("enroll_id", enrollment.enrollId).put("pin", enrollment.pin).put("name", name).toString();
                Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
                // Each status code maps to a single user message. Code 0 is reported as the server
                // being unavailable.
                HttpReply response = apiClient.post("/enroll/confirm", payload);
                String message;
                switch (response.code) {
                    case 200: {
                        // If a 200 body has ok false, lacks a field or fails to parse, parsed
                        // stays null and the entered name is shown.
                        Pair parsed = null;
                        try {
                            JSONObject json = new JSONObject(response.body);
                            if (json.optBoolean("ok")) {
                                parsed = new Pair(json.getString("device_id"), json.getString("name"));
                            }
                        } catch (Exception ignored) {}
                        if (parsed != null) {
                            String resolved = (String) parsed.getSecond();
                            if (resolved != null) name = resolved;
                        }
                        message = "ПК привязан: " + name;
                        break;
                    }
                    case 403: message = "Код не совпал или нет прав владельца"; break;
                    case 409: message = "Эта привязка уже использована"; break;
                    case 404: message = "Привязка не найдена или просрочена — покажите QR заново"; break;
                    case 401: message = "Сервер не узнал этот телефон — нажмите «Подключить» в «Настройках»"; break;
                    case 429: message = "Слишком много запросов"; break;
                    case 0: message = "Сервер недоступен"; break;
                    default:
                        // Example: 302 is reported as a refused redirect, while 500 shows the
                        // generic server error with the code 500.
                        if (300 <= response.code && response.code < 400) {
                            message = "Перенаправление запрещено";
                        } else {
                            message = "Ошибка сервера HTTP " + response.code;
                        }
                }
                Activity host = (DuressV3Activity) arg2;
                // The message is delivered on the UI thread through BackgroundTask with selector
                // 4.
                host.runOnUiThread(new BackgroundTask(host, 4, message));
                return;
            case 3:
                DuressApiClient apiClient3 = new DuressApiClient(target.server, target.token);
                String volumeId = (String) arg0;
                // info is null when the fetch fails. MountTask receives it as it is.
                DeviceInfo info = apiClient3.getDevice(volumeId);
                byte[] password;
                try {
                    // A missing info or key is decoded from an empty string. Invalid Base64 leaves
                    // password null.
                    password = Base64.getDecoder().decode(info != null && info.mountKeyB64 != null ? info.mountKeyB64 : "");
                } catch (Throwable decodeError) {
                    password = null;
                }
                MountActivity mountActivity = (MountActivity) arg1;
                mountActivity.runOnUiThread(new MountTask(mountActivity, info, password, (TextView) arg2, target, volumeId));
                return;
            default:
                String deviceId = (String) arg0;
                NetwatchSetupActivity setup = (NetwatchSetupActivity) arg1;
                // This is the failure text, and any exception before a later assignment keeps it.
                String statusText = "Не удалось подтвердить отключение";
                // break confirm leaves the whole block, which skips the not-yet-confirmed text
                // that is set after the loop.
                confirm:
                try {
                    DuressApiClient cli = new DuressApiClient(target.server, target.token);
                    Map<String, Object> body = Collections.singletonMap("enabled", false);
                    Intrinsics.checkNotNullExpressionValue(body, "singletonMap(...)");
                    HttpReply reply = cli.configureNetwatch(deviceId, body);
                    // A failed reply, or an event id that is not exactly 32 lowercase hex
                    // characters, throws. The throw is caught below and leaves the failure text.
                    if (!reply.isSuccess()) throw new IllegalArgumentException("Failed requirement.");
                    String eid = new JSONObject(reply.body).getString("event");
                    Pattern hex = Pattern.compile("[0-9a-f]{32}");
                    Intrinsics.checkNotNullExpressionValue(hex, "compile(...)");
                    Intrinsics.checkNotNull(eid);
                    boolean good = hex.matcher(eid).matches();
                    if (!good) throw new IllegalArgumentException("Failed requirement.");
                    // Poll the event until the PC applies the change, it fails, or 45 s pass.
                    long deadline = SystemClock.elapsedRealtime() + 45000;
                    // Each round fetches the event, whose state is trusted only if it echoes the
                    // same id and kind netwatch_config. Rounds are 1.5 s apart, so about 30 polls
                    // fit in 45 s.
                    while (SystemClock.elapsedRealtime() < deadline) {
                        JSONObject ev = cli.getEvent(eid);
                        if (ev != null && Intrinsics.areEqual(ev.optString("id"), eid) &&
                            Intrinsics.areEqual(ev.optString("kind"), "netwatch_config")) {
                            if (AppDefaults.isNetwatchConfigApplied(eid, ev)) {
                                // Only after the PC has applied the change is the device removed
                                // from NetwatchArmStore for this target.
                                NetwatchArmStore.INSTANCE.removeDevice(setup, target, deviceId);
                                statusText = "ПК подтвердил отключение";
                                break confirm;
                            }
                            // An error or expired state ends polling early with the
                            // not-yet-confirmed text, not the failure text.
                            if (SetsKt.setOf(new String[]{"error", "expired"}).contains(ev.optString("state"))) {
                                break;
                            }
                        }
                        Thread.sleep(1500);
                    }
                    // Reached after a timeout or after an error or expired state.
                    statusText = "Отключение пока не подтверждено ПК. Повторно проверьте связь перед сменой паролей.";
                } catch (Exception ignored) {}
                SetupFormViews form = (SetupFormViews) arg2;
                // The result is shown on the setup screen's UI thread.
                setup.runOnUiThread(new SetupStatusUpdater(1, form, setup, statusText));
                return;
        }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
