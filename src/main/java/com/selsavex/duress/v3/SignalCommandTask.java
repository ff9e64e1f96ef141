/*
 * Holds the three callbacks that DeviceDetailActivity hands out: closing the screen after a device
 * removal, locking the phone, and the signed dismount command. The dismount path reads the current
 * config, builds and signs a token around a fresh nonce and delivers it. It then polls the server
 * for an event whose id is derived from that nonce, and posts a single status message back through
 * runOnUiThread.
 */
package com.selsavex.duress.v3;

import android.content.Context;
import android.os.SystemClock;
import app.release.ResponseMapper;
import collections.ByteEncoding;

import java.security.SecureRandom;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.jvm.functions.Function0;


/**
 * Callbacks of {@link DeviceDetailActivity}, selected by {@link #mode}:
 *
 * <ol start="0">
 *   <li>{@link #FINISH} — close the screen.</li>
 *   <li>{@link #LOCK_SCREEN} — lock the phone if so configured.</li>
 *   <li>{@link #DISMOUNT_STATUS} — sign and deliver the VeraCrypt dismount command, wait for the
 *       PC's receipt and show the outcome.</li>
 * </ol>
 */
public final class SignalCommandTask implements Function0 {

    static final int FINISH = 0;
    static final int LOCK_SCREEN = 1;
    static final int DISMOUNT_STATUS = 2;

    public final int mode;
    public final DeviceDetailActivity activity;

    public SignalCommandTask(DeviceDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        DeviceDetailActivity a = activity;
        switch (mode) {
            case FINISH: {
                a.finish();
                return Unit.INSTANCE;
            }
            case LOCK_SCREEN: {
                Context appCtx = a.getApplicationContext();
                // Uses the application context rather than the activity.
                AppDefaults.tryLockScreen(appCtx, false);
                return Unit.INSTANCE;
            }
            default: { // DISMOUNT_STATUS
                V3Config config = NetwatchArmStore.INSTANCE.currentConfig(a);
                String baseUrl = config.server;
                String deviceId = a.deviceId;
                // This default text is reported whenever no later branch overwrites it, including
                // when any step throws.
                String message = "Не удалось завершить отправку или проверку квитанции. Проверьте состояние ПК.";
                try {
                    EcKeyStore keys = new EcKeyStore();
                    byte[] publicKey = keys.getPublicKeyIfPresent();
                    // Nothing is sent unless signing is enabled in the config and a key pair
                    // exists; otherwise the user is told to connect to a server that supports
                    // signing.
                    if (config.signing && publicKey != null) {
                        // A fresh 16-byte random nonce makes each command unique and later
                        // identifies its receipt.
                        byte[] nonce = new byte[16];
                        new SecureRandom().nextBytes(nonce);
                        // The timestamp is in whole seconds, so 12345678 ms becomes 12345; this
                        // screen's device is the only target.
                        byte[] payload =
                                AxmTokenCodec.encodePayload(
                                        AxmTokenCodec.sha256Prefix(publicKey),
                                        nonce,
                                        System.currentTimeMillis() / 1000,
                                        "phone",
                                        CollectionsKt.listOf(deviceId),
                                        2);
                        byte[] prefix = "AXM1".getBytes(Charsets.UTF_8);
                        // The signature covers the UTF-8 bytes of AXM1 followed by the payload,
                        // and the token is formatted from the payload and that signature.
                        String token = AxmTokenCodec.formatToken(payload, keys.sign(ArraysKt.plus(prefix, payload)));
                        RouteConfig routes = RouteConfig.fromEndpoints(config.endpoints);
                        // Only the accepted flag of the delivery result decides whether to wait
                        // for a receipt.
                        boolean delivered = new DeliveryClient(baseUrl, routes, null, 12).deliver(12000L, token).accepted;
                        if (delivered) {
                            DuressApiClient api = new DuressApiClient(baseUrl, config.token);
                            // Polling stops after 45 seconds of elapsed realtime; with 1.5-second
                            // sleeps that is at most 30 requests, and fewer when requests are
                            // slow.
                            long deadline = SystemClock.elapsedRealtime() + 45000;
                            V3Event receipt = null;
                            String[] TERMINAL = { "done", "error", "expired" };
                            // Poll for the PC's receipt until it reaches a terminal state or the deadline passes.
                            while (SystemClock.elapsedRealtime() < deadline) {
                                String sid = ByteEncoding.joinBytes(nonce, new ResponseMapper(3));
                                receipt = JsonParsers.parseEntry(api.getEvent(sid));
                                String state = receipt != null ? receipt.state : null;
                                // A null event or a state that is not terminal keeps the loop
                                // polling.
                                if (SetsKt.setOf(TERMINAL).contains(state)) break;
                                Thread.sleep(1500L);
                            }
                            // The last fetched receipt decides the outcome: a terminal state is
                            // described to the user, while anything else means the loop timed out
                            // and the command is reported as accepted but not yet confirmed.
                            String finalState = receipt != null ? receipt.state : null;
                            if (SetsKt.setOf(TERMINAL).contains(finalState)) {
                                message = "VeraCrypt: " + AppDefaults.describeEvent(receipt);
                            } else {
                                message =
                                        "Сервер принял команду; квитанция ПК ещё не получена. Итог появится в списке устройств.";
                            }
                        } else {
                            message = "Сервер не подтвердил приём. Проверьте состояние ПК перед повторной отправкой.";
                        }
                    } else {
                        message = "Подключите телефон к серверу с поддержкой подписи. Команда не отправлена.";
                    }
                } catch (Exception ignored) {
                    // Any failure keeps the default message.
                }
                // Success, refusal and caught exceptions all end here, with one message posted to
                // the UI thread.
                a.runOnUiThread(new DeviceDetailTask2(a, message, 1));
                return Unit.INSTANCE;
            }
        }
    }
}
