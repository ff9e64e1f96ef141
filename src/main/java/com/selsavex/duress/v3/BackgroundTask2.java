package com.selsavex.duress.v3;

import core.NoneValue;
import kotlin.jvm.functions.Function0;

/** Called once the phone is connected: goes on with the QR code scanned before connecting. */
public final class BackgroundTask2 implements Function0 {
    public final DuressV3Activity activity;
    public final String text;
    public final int mode;

    public BackgroundTask2(DuressV3Activity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        activity.runOnUiThread(() -> activity.handleQrPayload(text));
        return NoneValue.INSTANCE;
    }
}
