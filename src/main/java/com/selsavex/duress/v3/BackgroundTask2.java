package com.selsavex.duress.v3;

import core.NoneValue;

/** Called once the phone is connected: goes on with the QR code scanned before connecting. */
public final class BackgroundTask2 implements i1.a_2 {
    public final DuressV3Activity activity;
    public final String text;
    public final int mode;

    public BackgroundTask2(DuressV3Activity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public Object a() {
        activity.runOnUiThread(() -> activity.handleQrPayload(text));
        return NoneValue.INSTANCE;
    }
}
