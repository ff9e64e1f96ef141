package com.selsavex.duress.v3;

import android.widget.Button;
import android.widget.TextView;

/** The decoy check's result step, posted 1.5 s after the click (mode 1 is the only one). */
public final class DecoyCheckDone implements Runnable {
    public final DecoyActivity activity;
    public final Button button;
    public final TextView result;
    public final int mode;

    public DecoyCheckDone(DecoyActivity activity, Button button, TextView result, int mode) {
        this.activity = activity;
        this.button = button;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (activity.isDestroyed()) {
            return;
        }
        result.setText("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0430: \u043f\u0440\u043e\u0431\u043b\u0435\u043c \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e.");
        button.setEnabled(true);
    }
}
