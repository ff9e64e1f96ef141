/*
 * Runs the duress signal as one job handed to SignalDeliveryService together with a CleanupTask.
 * Within that job, send checks the settings, signs an AXM1 token with the phone's key and delivers
 * it, then returns a status text. The job saves that text, starts the messenger wipe when
 * PhoneReset.snapshot returns a non-zero value, and sends the final result to the watch. Every
 * outcome of send, including a refusal or an exception, comes back as a status string and not as a
 * thrown error.
 */
package com.selsavex.duress.v3;

import android.content.Context;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

/**
 * Builds and sends the duress signal: an AXM1 token signed with the phone's owner key for the
 * chosen PCs, delivered through SignalDeliveryService, then the status line, the local history,
 * the messenger wipe, the phone lock and the answer to the watch.
 */
public final class DuressTrigger {
    public static void dispatchSignal(Context context, String source, V3Config config, String replyNode, int mask) {
        // The callback runs inside the delivery service, so it is given the application context
        // rather than the caller's context.
        Context app = context.getApplicationContext();
        SignalDeliveryService.deliver(app, new CleanupTask(app, false), () -> {
            String result = send(app, source, config, replyNode);
            AppDefaults.saveStatus(app, result);
            int wipe = PhoneReset.snapshot(app);
            // A zero snapshot means there is nothing to wipe, so the reset is skipped.
            if (wipe != 0) {
                try {
                    LocalAdbRecovery.reset(app, wipe);
                } catch (Exception e) {
                    // A failed wipe only appends a note to the saved status; the watch still gets
                    // its reply.
                    AppDefaults.appendStatus(app, "очистка мессенджеров не выполнена");
                }
            }
            if (replyNode != null) {
                // This is the second message to the watch, marked true; send already posted an
                // in-progress one marked false.
                AppDefaults.postResult(app, replyNode, new WatchFeedback("Duress", true, result));
            }
            return null;
        });
    }

    private static String send(Context app, String source, V3Config config, String replyNode) {
        // The checks run in this order and the first one that fails sets the message, so nothing
        // touches the keystore or network until all of them pass.
        if (!config.enabled) {
            return "Сигнал не отправлен: защита выключена";
        }
        if (!config.isConnected()) {
            return "Сигнал не отправлен: нет подключения к серверу";
        }
        if (config.targets.isEmpty()) {
            return "Сигнал не отправлен: не выбраны ПК";
        }
        if (!NetwatchArmStore.INSTANCE.isSelectionSaved(app)) {
            return "Сигнал не отправлен: выбор ПК не сохранён";
        }
        try {
            EcKeyStore keys = new EcKeyStore();
            byte[] publicKey = keys.getPublicKeyIfPresent();
            // A missing key and signing being turned off both give the same "not connected"
            // message.
            if (!config.signing || publicKey == null) {
                return "Сигнал не отправлен: телефон не подключён к серверу";
            }
            // The 16 random bytes are the signal's id; their hex form becomes the event id in
            // history.
            byte[] intent = new byte[16];
            new SecureRandom().nextBytes(intent);
            byte[] payload = AxmTokenCodec.encodePayload(AxmTokenCodec.sha256Prefix(publicKey), intent,
                    System.currentTimeMillis() / 1000, source, config.targets, 1);
            // The signature covers the "AXM1" bytes followed by the payload, not the payload
            // alone.
            String token = AxmTokenCodec.formatToken(payload, keys.sign(ArraysKt.plus("AXM1".getBytes(Charsets.UTF_8), payload)));
            RouteConfig routes = RouteConfig.fromEndpoints(config.endpoints);
            if (replyNode != null) {
                AppDefaults.postResult(app, replyNode, new WatchFeedback("Duress", false, "Сигнал отправляется"));
            }
            Delivery delivery = new DeliveryClient(config.server, routes).deliver(12000L, token);
            StringBuilder hex = new StringBuilder();
            for (byte b : intent) {
                // "%02x" gives two lowercase digits per byte, and a negative byte prints unsigned,
                // e.g. -1 becomes "ff", so the id is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            ArrayList<MonitorEvent> events = new ArrayList<>();
            // Each target gets one event sharing the same id, marked pending or error; history is
            // written even when delivery was refused.
            for (String id : config.targets) {
                events.add(new MonitorEvent(hex.toString(), id, "duress", delivery.accepted ? "pending" : "error", null, null, Collections.emptyList()));
            }
            HistoryStore.append(app, new HistoryEntry(hex.toString(), Instant.now().toString(), source, "signal", events));
            return delivery.accepted ? "Сигнал отправлен · " + AppDefaults.transportLabel(delivery.message) : "Сигнал не доставлен: " + delivery.message;
        } catch (Exception e) {
            // Only the exception's class name reaches the status.
            return "Сигнал не отправлен: " + e.getClass().getSimpleName();
        }
    }
}
