package com.selsavex.duress.v3;

import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;

/**
 * Off the UI thread: registers this phone's owner key with the configured server, stores the
 * token and delivery settings it answers with, then on the UI thread updates the screen, reports
 * the outcome when asked and runs onConnected after a success.
 */
public final class ConnectTask implements Runnable {
    public final V3Config config;
    public final DuressV3Activity activity;
    public final boolean reportResult;
    public final Function0 onConnected;

    public ConnectTask(V3Config config, DuressV3Activity activity, boolean reportResult, Function0 onConnected) {
        this.config = config;
        this.activity = activity;
        this.reportResult = reportResult;
        this.onConnected = onConnected;
    }

    @Override
    public void run() {
        DuressV3Activity a = activity;
        String server = StringsKt.trimEnd(StringsKt.trim(config.server).toString(), '/');
        int code = 0;
        boolean connected = false;
        try {
            EcKeyStore keys = new EcKeyStore();
            byte[] publicKey = keys.getPublicKeyIfPresent();
            if (publicKey == null) {
                publicKey = keys.generate();
            }
            HttpReply reply = new DuressApiClient(server, null).connect(publicKey);
            code = reply.code;
            String token = DuressApiClient.connectToken(reply);
            ClientConfig settings = DuressApiClient.connectConfig(reply);
            if (token != null && settings != null) {
                NetwatchArmStore.INSTANCE.updateConfig(a, config, new DeferredBinder(server, token, settings, 1));
                connected = true;
            }
        } catch (Exception ignored) {
            connected = false;
        }
        boolean ok = connected;
        int replyCode = code;
        a.runOnUiThread(() -> {
            a.connecting = false;
            if (a.isDestroyed()) {
                return;
            }
            a.config = NetwatchArmStore.INSTANCE.currentConfig(a);
            a.serverUnreachable = replyCode == 0;
            if (replyCode != 0) {
                a.lastServerSeen = System.currentTimeMillis();
            }
            a.loadSettings();
            if (reportResult) {
                a.showInfo(ok ? "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e" : "\u041d\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u043e", ok ? "\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0451\u043d \u043a \u0441\u0435\u0440\u0432\u0435\u0440\u0443."
                        : replyCode == 0 ? "\u0421\u0435\u0440\u0432\u0435\u0440 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0430\u0434\u0440\u0435\u0441 \u0438 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442." : "\u0421\u0435\u0440\u0432\u0435\u0440 \u043e\u0442\u043a\u0430\u0437\u0430\u043b: HTTP " + replyCode);
            }
            if (ok) {
                onConnected.invoke();
            }
        });
    }
}
