package com.selsavex.duress.v3;

import app.background.BackgroundTask;

import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

/**
 * Background and UI-thread work of the device-detail screen, selected by {@link #mode}:
 *
 * <ul>
 *   <li>{@link #LOAD} — fetch the device status and hand it to the screen.</li>
 *   <li>{@link #UNPAIR} — revoke the PC on the server while netwatch is off, then update the
 *       local target list.</li>
 *   <li>{@link #UNPAIR_BLOCKED} — explain that unpairing needs the "no network" mode turned off.</li>
 *   <li>{@link #LOCAL_LIST_FAILED} — report that the local target list could not be updated.</li>
 * </ul>
 */
public final class DeviceDetailTask implements Runnable {

    static final int LOAD = 0;
    static final int UNPAIR = 1;
    static final int UNPAIR_BLOCKED = 2;
    static final int LOCAL_LIST_FAILED = 3;

    public final int mode;
    public final DeviceDetailActivity activity;

    /**
     * mode is one of the constants above; any other value falls through to the LOCAL_LIST_FAILED
     * dialog.
     */
    public DeviceDetailTask(DeviceDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * LOAD and UNPAIR make network calls and are queued on the activity's executor. UNPAIR_BLOCKED
     * and LOCAL_LIST_FAILED show dialogs and are posted back with runOnUiThread.
     */
    @Override
    public final void run() {
        DeviceDetailActivity a = activity;
        switch (mode) {
            case LOAD: {
                final DuressApiClient api =
                        new DuressApiClient(a.store.server, a.store.token);
                final DeviceInfo state = api.getDevice(a.deviceId);
                // The status may be null here; it is passed to the screen as is.
                a.runOnUiThread(new BackgroundTask(a, 2, state));
                return;
            }
            case UNPAIR: {
                V3Config config = NetwatchArmStore.INSTANCE.currentConfig(a);
                String session = config.token;
                String baseUrl = config.server;
                DuressApiClient api = new DuressApiClient(baseUrl, session);
                boolean allowed;
                // Any exception while checking, including one from the status request, counts as
                // not allowed.
                try {
                    Set<String> armed = NetwatchArmStore.loadArmedSources(a, config);
                    boolean wasArmed = armed.contains(a.deviceId);
                    DeviceInfo ds = api.getDevice(a.deviceId);
                    // A null status leaves netwatchEnabled null.
                    Boolean netwatchEnabled = ds != null ? ds.netwatchEnabled : null;
                    // Unpairing is only allowed when netwatch is off both locally and on the PC.
                    allowed = !wasArmed && Intrinsics.areEqual(netwatchEnabled, Boolean.FALSE);
                } catch (Throwable t) {
                    allowed = false;
                }
                if (!allowed) {
                    a.runOnUiThread(new DeviceDetailTask(a, UNPAIR_BLOCKED));
                    return;
                }
                // The server is revoked first, and the local list is touched only when the revoke
                // succeeded.
                boolean removed = api.revoke(a.deviceId);
                boolean localUpdated = true;
                if (removed) {
                    try {
                        NetwatchArmStore.INSTANCE.updateDevice(a, config, a.deviceId);
                    } catch (Throwable t) {
                        localUpdated = false;
                    }
                }
                // The PC's rights are already gone at this point, so a local failure gets its own
                // dialog instead of the normal result.
                if (removed && !localUpdated) {
                    a.runOnUiThread(new DeviceDetailTask(a, LOCAL_LIST_FAILED));
                    return;
                }
                a.runOnUiThread(new ResultUpdateTask(a, removed, 0));
                return;
            }
            case UNPAIR_BLOCKED:
                // The screen may have closed while the background work ran; no dialog is shown
                // then.
                if (!a.isDestroyed()) {
                    a.showInfo(
                            "Отвязка недоступна",
                            "Отключите режим «нет сети» на этом ПК и дождитесь квитанции.");
                }
                return;
            default: // LOCAL_LIST_FAILED
                if (!a.isDestroyed()) {
                    a.showInfo(
                            "Права ПК отозваны",
                            "Не удалось обновить локальный список целей. Проверьте выбор ПК перед следующим сигналом.");
                }
        }
    }
}
