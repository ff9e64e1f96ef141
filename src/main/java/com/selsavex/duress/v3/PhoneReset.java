package com.selsavex.duress.v3;

import android.content.Context;

/** Which messenger data a signal wipes: bit 1 Telegram, bit 2 WhatsApp, 0 = off. */
public final class PhoneReset {
    private PhoneReset() {
    }

    public static int snapshot(Context context) {
        return context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getInt("reset_mask", 0);
    }

    public static void select(Context context, int mask) {
        context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).edit().putInt("reset_mask", mask).apply();
    }
}
